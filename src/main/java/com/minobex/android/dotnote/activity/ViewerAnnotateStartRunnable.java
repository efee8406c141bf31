/*
 * Starts an annotation save for the viewer's current page only. It shows a waiting progress,
 * stores a new AnnotateSaveTask in the viewer's static pollingWorker field, attaches a
 * ViewerAnnotateResultListener and starts the task.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.AnnotateSaveTask;

import java.util.ArrayList;

final class ViewerAnnotateStartRunnable
    implements Runnable
{
    final MyBoxViewerActivity activity;

    ViewerAnnotateStartRunnable(MyBoxViewerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        activity.showProgress(activity.getString(R.string.MSG_WAITING));
        ArrayList pages = new ArrayList();
        // currentPage2 is wrapped in a one-element list because AnnotateSaveTask receives a page
        // list here, as it does from the document activity.
        pages.add(activity.currentPage2);
        // The static field is shared by all viewer instances, so it holds only the most recent
        // task.
        MyBoxViewerActivity.pollingWorker = new AnnotateSaveTask(activity.getApplicationContext(), activity.storage, pages, activity.getNameRequestListener());
        MyBoxViewerActivity.pollingWorker.setListener(new ViewerAnnotateResultListener(this));
        MyBoxViewerActivity.pollingWorker.start();
    }
}
