/*
 * Maps lifecycle events of the streaming view onto the activity: start ends the busy state and
 * pause begins it, both posted to the UI thread. On resume, a recording session restores the
 * current page if a page collector exists. Otherwise streaming is switched on and the left title
 * button is set up.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.ui.LifecycleListener;

final class StreamingControlListener implements LifecycleListener {
	final StreamingViewerActivity activity;
	 
	 StreamingControlListener(StreamingViewerActivity streamingViewerActivity) {
		 activity = streamingViewerActivity;
	 }

	 public final void onStart() {
		 activity.postToUi(new ControlRefreshRunnable(this));
	 }
	 
	public final void onPause() {
		activity.postToUi(new ControlPauseRunnable(this));

	}

	public final void onResume() {
		if (activity.recording) {
			if (activity.pageCollector != null) {
				activity.pageCollector.restoreCurrentPage();
			}
		} else {
			StreamingViewerActivity.setStreaming(activity, true);
			activity.postToUi(new PreButtonSetupRunnable(this));
		}

	}

	
	public final void onStop() {
		
	}
	 
}
