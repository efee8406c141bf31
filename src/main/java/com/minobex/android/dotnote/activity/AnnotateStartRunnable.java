/*
 * Starts an annotation save for the pages selected in the document activity. It shows a waiting
 * progress, stores a new AnnotateSaveTask in the activity's static pollingWorker field, attaches
 * an AnnotateResultListener and starts the task; that listener removes the progress again.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.AnnotateSaveTask;

final class AnnotateStartRunnable
    implements Runnable
{
    final MyBoxDocumentActivity activity;

    AnnotateStartRunnable(MyBoxDocumentActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        activity.showProgress(activity.getString(R.string.MSG_WAITING));
        // pollingWorker is static, so this reference replaces whatever task any instance of the
        // activity stored there before.
        MyBoxDocumentActivity.pollingWorker = new AnnotateSaveTask(activity.getApplicationContext(), activity.storage, activity.getSelectedPages(), activity.getNameRequestListener());
        MyBoxDocumentActivity.pollingWorker.setListener(new AnnotateResultListener(this));
        MyBoxDocumentActivity.pollingWorker.start();
    }
}
