/*
 * Applies pinch zoom to a BaseView, clamps the scale to the view's range, and moves the offsets so
 * the pinch focus stays over the same content, then invalidates to redraw. touchMode is
 * TOUCH_SCALE from onScaleBegin until onScaleEnd.
 */
package com.minobex.android.ui;

import android.view.ScaleGestureDetector;

import com.minobex.util.AppLog;

final class BaseViewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final BaseView view;

	BaseViewScaleListener(BaseView view) {
		this.view = view;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		this.view.prevScale = this.view.scale;

		float focusOffsetX, focusOffsetY, focusX, focusY;
		// The first step from scale 1 measures from the focus saved at onScaleBegin; later steps
		// reuse the scaled distance stored in the view.
		focusOffsetX = this.view.prevScale > this.view.minScale ? this.view.focusOffsetX
				: this.view.scaleFocusX - this.view.offsetX;
		focusOffsetY = this.view.prevScale > this.view.minScale ? this.view.focusOffsetY
				: this.view.scaleFocusY - this.view.offsetY;
		focusX = detector.getFocusX();
		focusY = detector.getFocusY();

		this.view.scale *= detector.getScaleFactor();
		// Clamped to 1..4; for example 3.5 times a factor of 1.2 gives 4.2, which is stored as 4.
		this.view.scale = Math.max(this.view.minScale,
				Math.min(this.view.scale, this.view.maxScale));

		if (this.view.prevScale != this.view.scale) {
			AppLog.logDebugFormat("mScaleFactor : %f", this.view.scale);

			// Going from scale 2 to 3 turns a focus distance of 50 into 75, so a focus at x 200
			// puts offsetX at 125.
			focusOffsetX = focusOffsetX
					* (this.view.scale / this.view.prevScale);
			focusOffsetY = focusOffsetY
					* (this.view.scale / this.view.prevScale);

			this.view.focusOffsetX = focusOffsetX;
			this.view.focusOffsetY = focusOffsetY;

			this.view.offsetX = focusX - focusOffsetX;
			this.view.offsetY = focusY - focusOffsetY;

			this.view.invalidate();
		}
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		// BaseView's drag handling checks whether the scale detector is in progress, not this
		// mode, to stop panning during a pinch.
		this.view.touchMode = BaseView.TOUCH_SCALE;
		this.view.scaleFocusX = detector.getFocusX();
		this.view.scaleFocusY = detector.getFocusY();

		if (this.view.scale > this.view.minScale) {
			this.view.focusOffsetX = this.view.scaleFocusX
					- this.view.offsetX;
			this.view.focusOffsetY = this.view.scaleFocusY
					- this.view.offsetY;
		}
		return super.onScaleBegin(detector);

	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		this.view.touchMode = 0;
		super.onScaleEnd(detector);
	}

}
