/*
 * Handles double taps, flings and single taps for a BaseView. A double tap switches between scale
 * 1 and 2 around the tap point and redraws. Flings go to the view's optional gesture listener, and
 * confirmed single taps go to its click listener.
 */
package com.minobex.android.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.minobex.util.AppLog;

final class BaseViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	final BaseView view;

	BaseViewGestureListener(BaseView view) {
		this.view = view;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		// The view's ACTION_UP or ACTION_CANCEL handling resets touchMode to 0.
		this.view.touchMode = BaseView.TOUCH_TAP;
		this.view.prevScale = this.view.scale;
		if (this.view.scale > this.view.minScale) {
			// reset
			this.view.offsetX = this.view.offsetY = 0;
			this.view.scale = 1.0f;
			this.view.invalidate();
		} else {
			// zoom
			this.view.scale = 2.0f;

			// Centres the tapped point using viewWidth and viewHeight; in a 600x400 view, a tap at
			// (150,100) with zero offset gives focus offsets (300,200) and offsets (-300+300,
			// -200+200) = (0,0).
			this.view.focusOffsetX = (e.getX(0) - this.view.offsetX)
					* this.view.scale;
			this.view.focusOffsetY = (e.getY(0) - this.view.offsetY)
					* this.view.scale;

			this.view.offsetX = -this.view.focusOffsetX
					+ (this.view.viewWidth / 2.0f);
			this.view.offsetY = -this.view.focusOffsetY
					+ (this.view.viewHeight / 2.0f);

			AppLog.logDebugFormat(
					"tap Zoom : mScaleFactor : %f, e.getX(0) : %f, e.getY(0) : %f, tapX : %f, tapY : %f, mPosX : %f, mPosY : %f",
					this.view.scale, e.getX(0), e.getY(0),
					this.view.focusOffsetX, this.view.focusOffsetY,
					this.view.offsetX, this.view.offsetY);

			this.view.invalidate();
		}
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		// With no gesture listener set, the default SimpleOnGestureListener result, false, is
		// returned.
		if (this.view.gestureListener != null) {
			result = this.view.gestureListener.onFling(e1, e2, velocityX, velocityY);
		} else {
			result = super.onFling(e1, e2, velocityX, velocityY);
		}
		return result;
	}
	
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		AppLog.logInfoMessage("onSingleTapConfirmed");
		if (this.view.onClickListener != null) {
			// Passes null as the clicked view.
			this.view.onClickListener.onClick(null);
		}
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		AppLog.logInfoMessage("onSingleTapUp");
		return true;
	}

}
