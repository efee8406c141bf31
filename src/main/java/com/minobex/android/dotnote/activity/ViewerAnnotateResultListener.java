/*
 * Reports how a single-page annotation save started by ViewerAnnotateStartRunnable ended, back to
 * the viewer activity. Every callback first removes the progress the runnable showed. An error
 * shows a message, and success shows a completion toast and then sends
 * MESSAGE_START_MY_BOX_ACTIVITY.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.AnnotateCallback;

final class ViewerAnnotateResultListener
    implements AnnotateCallback
{
    final ViewerAnnotateStartRunnable runnable;

    ViewerAnnotateResultListener(ViewerAnnotateStartRunnable runnable)
    {
        this.runnable = runnable;
    }
    
    @Override
    public final void onCancelled()
    {
        runnable.activity.removeProgress(true);
    }

    @Override
    public final void onError(Exception exception)
    {
        runnable.activity.removeProgress(true);
        String message;
        if (exception == null)
            message = "";
        else
            message = exception.getMessage();
        // A null exception, or a null or empty message, falls back to the generic annotate error
        // string, so the user always sees some text.
        if (TextUtils.isEmpty(message))
            message = runnable.activity.getString(R.string.MSG_ANNOTATE_ERROR_01);
        runnable.activity.showMessage(message);
    }

    @Override
    public final void onSuccess()
    {
        runnable.activity.removeProgress(true);
        runnable.activity.showLongToast(runnable.activity.getString(R.string.MSG_ANNOTATE_COMPLETE_01));
        runnable.activity.sendEmptyMessage(BaseActivity.MESSAGE_START_MY_BOX_ACTIVITY);
    }
}
