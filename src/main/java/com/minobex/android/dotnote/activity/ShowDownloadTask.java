/*
 * Runnable that sends the empty message 1 through the viewer's own message handling.
 */
package com.minobex.android.dotnote.activity;

final class ShowDownloadTask implements Runnable {
    final BaseViewerActivity activity;

    ShowDownloadTask(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.sendEmptyMessage(1);
    }
}
