/*
 * Calls the viewer activity's onBackPressed each time it runs, so back handling can be handed
 * around as a Runnable.
 */
package com.minobex.android.dotnote.activity;

final class ViewerBackPressRunnable
    implements Runnable
{
    final MyBoxViewerActivity activity;

    ViewerBackPressRunnable(MyBoxViewerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        activity.onBackPressed();
    }
}
