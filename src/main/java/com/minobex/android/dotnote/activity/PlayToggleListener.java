/*
 * On a size change, pauses playback if it was playing, then runs ResumeAfterToggleTask in the
 * activity's busy mode. That task resets the view transform and resumes only when playback had
 * been playing.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.ui.PlayState;
import com.minobex.android.ui.OnSizeChangedListener;

final class PlayToggleListener implements OnSizeChangedListener {
	final BaseViewerActivity activity;
	
	// Constructor 
	//  - activity  Host activity
	PlayToggleListener(BaseViewerActivity activity) {
		this.activity = activity;
	}
	
	// 크기 변경 발생시 처리
    @Override
	public final void onSizeChanged() {
    	boolean wasPlaying = null != activity.playbackController && PlayState.Play == activity.playbackController.getState();
    	
		if (null != activity.playbackController && wasPlaying)
			activity.playbackController.pause(false);
		activity.runWhileBusy(true, new ResumeAfterToggleTask(this, wasPlaying));
	}
}
