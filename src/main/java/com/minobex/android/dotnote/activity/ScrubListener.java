package com.minobex.android.dotnote.activity;

import android.view.View;

import com.minobex.android.dotnote.ui.PlayControlListener;
import com.minobex.android.dotnote.ui.PlayState;

/**
 * Handles the play control; scrubbing records whether a seek is in progress, so onPlay can tell a
 * seek release from a real pause.
 */
final class ScrubListener implements PlayControlListener {
	final BaseViewerActivity activity;
	
    boolean scrubbing = false;

	ScrubListener(BaseViewerActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public final void beginSeek() {
    	
    	// 재생 중인 경우 재생을 일단 멈춤
    	scrubbing = true;
    	
    	// Only an actively playing player is paused and the overlay shown; other states just mark
    	// scrubbing.
    	PlayState state = activity.playbackController.getState();
    	switch (state) {
			case Play:
	    		activity.playbackController.pause(true);
				// 탐색을 시작함
				activity.pausePlaybackByUser();
				break;
    	}
    }
    
    // 원하는 위치로 Scrubbing 하는 경우
    @Override
	public final void seekTo(int ticks) {
    	PlayState state = activity.playbackController.getState();
    	switch (state) {
			// Seeking is done only while paused, so a scrub never moves a playing stream.
			case PauseByUser:
			case PauseBySystem:
				activity.playAtTime(ticks);
				break;
    	}
    	
    }
    
    @Override
	public final void onStop() {
    	scrubbing = false;
    	activity.haltPlayback();
    }
    
    @Override
	public final void onPlay() {
    	// While scrubbing, play redraws the strokes and jumps to the control's position.
    	if (scrubbing) {
    		long position = activity.playControl.getPosition();
    		
    		activity.strokeView.setStrokeVisible(true);
    		activity.playAtTime(position);
    	} else if (PlayState.PauseByUser == activity.playbackController.getState())
    		activity.resumePlayback();
    	else
    		activity.startPlayback();
    }
    
    @Override
	public final void onPause() {
    	scrubbing = false;
    	activity.pausePlayback(true);
    }
    
    @Override
	public final void onFullscreenOn() {
    	// Visibility of the play control and title bar is changed under pageLock so they always
    	// change together.
    	synchronized(activity.pageLock) {
    		activity.playControl.setFullscreenMode(View.GONE);
    		activity.titleControlView.setVisibility(View.GONE);
    	}
    }
    
    @Override
	public final void onFullscreenOff() {
    	synchronized(activity.pageLock) {
    		activity.playControl.setFullscreenMode(View.VISIBLE);
    		activity.titleControlView.setVisibility(View.VISIBLE);
    	}
    }   
}
