/*
 * Dialog click handler that turns the index of the chosen export entry into an output type and
 * asks the viewer to share the current page in that format.
 */
package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

import com.minobex.android.dotnote.OutputType;

final class ExportFormatListener implements DialogInterface.OnClickListener {
    final BaseViewerActivity activity;

    ExportFormatListener(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.sharePage(OutputType.DNT);
                break;
            case 1:
                activity.sharePage(OutputType.PNG);
                break;
            // Any other value, such as a dialog button code, leaves the page unshared.
            default:
                break;
        }
    }
}
