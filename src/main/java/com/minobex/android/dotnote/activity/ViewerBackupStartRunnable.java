/*
 * Starts a note backup for the viewer's current page. It shows a waiting progress, stores a new
 * BackupNoteTask in the static streamWorker field, attaches a ViewerBackupResultListener and
 * starts the task.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.BackupNoteTask;

final class ViewerBackupStartRunnable
    implements Runnable
{
    final MyBoxViewerActivity activity;

    ViewerBackupStartRunnable(MyBoxViewerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        activity.showProgress(activity.getString(R.string.MSG_WAITING));
        // Unlike the annotate runnable, this passes currentPage2 itself rather than a list.
        MyBoxViewerActivity.streamWorker = new BackupNoteTask(activity.getApplicationContext(), activity.currentPage2, activity.getNameRequestListener());
        MyBoxViewerActivity.streamWorker.setListener(new ViewerBackupResultListener(this));
        MyBoxViewerActivity.streamWorker.start();
    }
}
