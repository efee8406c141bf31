/*
 * Receives touch gesture callbacks: moves and zooms with coordinates and scale, single and double
 * taps, swipes with velocities, long presses, scroll end and touch release.
 */
package com.minobex.android.ui;

import android.view.MotionEvent;

/*
 * Callback interface for touch gestures
 */
public interface TouchListener {
	public void onMove(float x, float y);

	public void onZoom(float x, float y, float scale);

	public void onSingleTap(MotionEvent ev);

	public void onSwipe(float velocityX, float velocityY);

	public void onDoubleTap();

	public void onLongPress();

	public void onScrollEnd();

	public void onTouchUp();
}
