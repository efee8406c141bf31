/*
 * Saves the viewer's annotations by calling requestSaveAnnotations with both flags true, whereas
 * the confirm-dialog path passes true and false.
 */
package com.minobex.android.dotnote.activity;

final class ViewerForceSaveRunnable
    implements Runnable
{
    final MyBoxViewerActivity activity;

    ViewerForceSaveRunnable(MyBoxViewerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        MyBoxViewerActivity.requestSaveAnnotations(activity, true, true);
    }
}
