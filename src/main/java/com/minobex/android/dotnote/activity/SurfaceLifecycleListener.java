/*
 * Maps lifecycle events onto the viewer. Pause posts RedrawStartTask to enter busy mode, and start
 * posts RedrawDoneTask to leave it. Resume sends message 256, and stop refreshes the viewer
 * directly.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.ui.LifecycleListener;

final class SurfaceLifecycleListener implements LifecycleListener
{
    final BaseViewerActivity activity;
	
	SurfaceLifecycleListener(BaseViewerActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public final void onStart() {
    	activity.postToUi(new RedrawDoneTask(this));
    }
    
    @Override
    public final void onPause() {
    	activity.postToUi(new RedrawStartTask(this));
    }
    
    @Override
    public final void onResume() {
    	activity.sendEmptyMessage(256);
    }
    
    @Override
    public final void onStop() {
    	activity.refreshViewer();
    }
}
