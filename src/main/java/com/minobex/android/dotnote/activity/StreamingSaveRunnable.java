/*
 * Asks the streaming viewer to save and close, passing true for both of its flags.
 */
package com.minobex.android.dotnote.activity;

final class StreamingSaveRunnable implements Runnable {
    final StreamingViewerActivity activity;

    StreamingSaveRunnable(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StreamingViewerActivity.requestSaveAndClose(activity, Boolean.valueOf(true), true);
    }
}
