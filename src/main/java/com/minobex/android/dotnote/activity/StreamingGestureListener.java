/*
 * Passes touch gestures to the stroke view and drives the status text and the fullscreen mode.
 */
package com.minobex.android.dotnote.activity;

import android.view.MotionEvent;

import com.minobex.android.ui.TouchListener;

final class StreamingGestureListener implements TouchListener {
    final StreamingViewerActivity activity;

    StreamingGestureListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    
	public void onMove(float dx, float dy) {
		activity.strokeView.onMove(dx, dy);
	}

	public void onZoom(float dx, float dy, float scale) {
		activity.strokeView.onZoom(dx, dy, scale);
		// The scale is shown as a truncated percentage: a scale of 1.5 shows "150%", and 1.234
		// shows "123%".
		StreamingViewerActivity.showInfoMessage(activity, String.format("%d%%", (int) (100F * scale)));
	}
	
	
	public void onSingleTap(MotionEvent event) {
		// A tap while the control reports fullscreen calls the fullscreen-on handler; otherwise it
		// calls the fullscreen-off handler.
		if (activity.recordControl.isFullscreen()) {
			activity.recordListener.onFullscreenOn();
		} else {
			activity.recordListener.onFullscreenOff();
		}
	}
	
	public void onSwipe(float dx, float dy) {
	}

	public void onDoubleTap() {
		activity.strokeView.onDoubleTap();		
	}

	public void onLongPress() {
		activity.strokeView.onLongPress();
	}

	public void onTouchUp() {
		
	}
	
	public void onScrollEnd(){
		activity.strokeView.onScrollEnd();
		// The zoom percentage shown during scaling is hidden once scrolling ends.
		StreamingViewerActivity.hideInfoMessage(activity);
	}
}
