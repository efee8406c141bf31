/*
 * Turns the outcome of a viewer export into a share action, in the same way ShareResultListener
 * does for the document activity. Every callback first turns keep-screen-on off and removes the
 * progress. A failure shows the exception text only when it is non-empty. A result hands PNG files
 * to UiHelper as a list, and DNT files as a File array with the total size in the chooser title.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.ExportCallback;
import com.minobex.android.dotnote.OutputType;
import com.minobex.android.base.UiHelper;
import com.minobex.util.DateTimeUtils;

import java.io.File;
import java.util.ArrayList;

final class ViewerShareResultListener
    implements ExportCallback
{
    final MyBoxViewerActivity activity;

    ViewerShareResultListener(MyBoxViewerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onFailed(Exception exception)
    {
        // Keep-screen-on is switched off in all three callbacks, whatever the export's outcome.
        activity.setKeepScreenOn(false);
        activity.removeProgress(true);
        // A null exception, or one with an empty message, ends with no message shown.
        if (exception != null)
        {
            String message = exception.getMessage();
            if (!TextUtils.isEmpty(message))
                activity.showMessage(message);
        }
    }

    @Override
    public final void onFinished()
    {
        activity.setKeepScreenOn(false);
        activity.removeProgress(true);
    }

    @Override
    public final void onResult(ArrayList files, Long totalSize, OutputType type)
    {
        activity.setKeepScreenOn(false);
        activity.removeProgress(true);
        String accountNames[] = activity.sessionManager.getAccountNames();
        // A type other than PNG or DNT leaves the switch without sharing anything.
        switch (type) {
        case PNG:
            // The PNG path passes the raw list unchanged, with the second share item string as the
            // chooser title.
            UiHelper.shareFiles(activity, activity.getString(R.string.MSG_DIALOG_SHARE_ITEM_02), activity.getString(R.string.MSG_MAIL_TITLE_PNG), activity.getString(R.string.MSG_MAIL_CONTENT_PNG), accountNames, files);
            return;

        case DNT:
            // The title joins the DNT item label, the size label and the formatted totalSize with
            // spaces. A null totalSize throws on unboxing, and the list must hold only File
            // objects for toArray to succeed.
            UiHelper.shareFileArray(activity, String.format("%s %s %s", new Object[] {
                activity.getString(R.string.MSG_DIALOG_SHARE_ITEM_01), activity.getString(R.string.STRING_CHOOSER_FILE_SIZE), DateTimeUtils.formatSize(totalSize.longValue())
            }), activity.getString(R.string.MSG_MAIL_TITLE_DNT), activity.getString(R.string.MSG_MAIL_CONTENT_DNT), accountNames, (File[])files.toArray(new File[0]));
        }
    }
}
