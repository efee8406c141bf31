/*
 * Starts a note backup for the pages selected in the document activity. It shows a waiting
 * progress, stores a new BackupNoteTask in the static streamWorker field, attaches a
 * DocumentBackupResultListener and starts the task; that listener removes the progress again.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.BackupNoteTask;

final class BackupStartRunnable
    implements Runnable
{
    final MyBoxDocumentActivity activity;

    BackupStartRunnable(MyBoxDocumentActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        activity.showProgress(activity.getString(R.string.MSG_WAITING));
        // streamWorker is static, so it is shared by every instance of the activity class and
        // holds only the latest task.
        MyBoxDocumentActivity.streamWorker = new BackupNoteTask(activity.getApplicationContext(), activity.getSelectedPages(), activity.getNameRequestListener());
        MyBoxDocumentActivity.streamWorker.setListener(new DocumentBackupResultListener(this));
        MyBoxDocumentActivity.streamWorker.start();
    }
}
