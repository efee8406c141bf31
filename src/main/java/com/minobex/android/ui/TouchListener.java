package com.minobex.android.ui;

import android.view.MotionEvent;

/*
 * Callback interface for touch gestures
 */
public interface TouchListener {
	public void onMove(float getX, float getY);

	public void onZoom(float getX, float getY, float scale);

	public void onTouchEvent2(MotionEvent ev);

	public void onFling2(float velocityX, float velocityY);

	public void onDoubleTap();

	public void onLongPress();

	public void onScrollEnd();

	public void onTouchUp();
}
