/*
 * Click handler that asks the viewer to download its document and catches any exception from that
 * call, passing it to the viewer's error display.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {
    final BaseViewerActivity activity;

    DownloadClickListener(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The download runs directly inside the click, so any failure it throws is caught here and
        // does not reach the click dispatch.
        try {
            this.activity.downloadDocument();
        } catch (Exception exception) {
            this.activity.showError(exception);
        }

    }
}
