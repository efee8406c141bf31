/*
 * Turns the outcome of an export started from the document activity into a share action. Every
 * callback first removes the progress. A failure shows a message only when the exception carries
 * non-empty text. A result goes to UiHelper as a file list for PNG, or as a File array for DNT
 * with the total size in the chooser title.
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

final class ShareResultListener
    implements ExportCallback
{
    final MyBoxDocumentActivity activity;

    ShareResultListener(MyBoxDocumentActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onFailed(Exception exception)
    {
        activity.removeProgress(true);
        // A null exception, or one with an empty message, closes the progress and shows nothing
        // more.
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
        activity.removeProgress(true);
    }

    @Override
    public final void onResult(ArrayList files, Long totalSize, OutputType type)
    {
        // The account names from the session manager are passed to both share helpers.
        String accountNames[] = activity.sessionManager.getAccountNames();
        activity.removeProgress(true);
        // A type other than PNG or DNT leaves the switch without sharing anything.
        switch (type) {
        case PNG:
            // The PNG path hands the raw list through unchanged, with the second item string as
            // the chooser title.
            UiHelper.shareFiles(activity, activity.getString(R.string.MSG_DIALOG_SHARE_ITEM_02), activity.getString(R.string.MSG_MAIL_TITLE_PNG), activity.getString(R.string.MSG_MAIL_CONTENT_PNG), accountNames, files);
            return;

        case DNT:
            // The title joins three strings with single spaces: the DNT item label, the size label
            // and the formatted totalSize. A null totalSize throws on unboxing, and the list must
            // hold only File objects for toArray to succeed.
            UiHelper.shareFileArray(activity, String.format("%s %s %s", new Object[] {
                activity.getString(R.string.MSG_DIALOG_SHARE_ITEM_01), activity.getString(R.string.STRING_CHOOSER_FILE_SIZE), DateTimeUtils.formatSize(totalSize.longValue())
            }), activity.getString(R.string.MSG_MAIL_TITLE_DNT), activity.getString(R.string.MSG_MAIL_CONTENT_DNT), accountNames, (File[])files.toArray(new File[0]));
            return;
        }
    }
}
