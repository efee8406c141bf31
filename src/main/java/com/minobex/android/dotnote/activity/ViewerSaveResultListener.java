/*
 * Handles how an annotation save in the viewer ended. Every callback removes the progress, and an
 * error shows the exception text or a save-error fallback. On success, confirmAfterSave chooses
 * between a confirm dialog that defers the follow-up to ViewerSaveFollowUpRunnable, and doing
 * those same steps at once after a toast.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.SaveCallback;

final class ViewerSaveResultListener
    implements SaveCallback
{
    final MyBoxViewerActivity activity;

    ViewerSaveResultListener(MyBoxViewerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCancelled()
    {
        activity.removeProgress(true);
    }

    @Override
    public final void onError(Exception exception)
    {
        activity.removeProgress(true);
        String message;
        if (exception == null)
            message = "";
        else
            message = exception.getMessage();
        // A null exception, or a null or empty message, falls back to the save error string.
        if (TextUtils.isEmpty(message))
            message = activity.getString(R.string.MSG_ANNOTATE_SAVE_ERROR_01);
        activity.showMessage(message);
    }

    @Override
    public final void onSuccess()
    {
        activity.removeProgress(true);
        // With confirmAfterSave set, the follow-up waits for the user to confirm the dialog.
        if (activity.confirmAfterSave)
        {
            activity.showConfirmDialog(null, activity.getString(R.string.MSG_ANNOTATE_SAVE_COMPLETE_01), new ViewerSaveFollowUpRunnable(this));
        } else
        {
            activity.showLongToast(activity.getString(R.string.MSG_ANNOTATE_SAVE_COMPLETE_01));
            activity.clearSelectedItems();
            if (activity.finishAfterSave)
            {
                activity.finish();
                // This early return means the releaseRecorder call below runs only on the dialog
                // path and on the path where the viewer stays open.
                return;
            } else
            {
                // Reselecting the current page's id before MESSAGE_RUN_ON_UI_THREAD keeps the
                // viewer on the page that was just saved.
                activity.storage.setPageDataIdx(activity.currentPage2.id);
                activity.sendEmptyMessage(BaseActivity.MESSAGE_RUN_ON_UI_THREAD);
            }
        }
        // On the dialog path this runs right after the dialog is shown, before the user confirms
        // it.
        activity.releaseRecorder();
    }
}
