/*
 * Turns pinch gestures on a BaseGallery into a clamped scale and into a pan offset that keeps the
 * pinch focus anchored. Focus data is stored in the gallery at onScaleBegin and read back on each
 * onScale step.
 */
package com.minobex.android.ui;

import android.view.ScaleGestureDetector;

final class BaseGalleryScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final BaseGallery gallery;

	BaseGalleryScaleListener(BaseGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		this.gallery.prevScale = this.gallery.scale;

		float focusOffsetX, focusOffsetY, focusX, focusY;
		// At scale 1 the focus distance is the focus saved in onScaleBegin minus the offset; once
		// zoomed, the distance stored by the previous step is reused.
		focusOffsetX = this.gallery.prevScale > this.gallery.minScale ? this.gallery.focusOffsetX
				: this.gallery.focusX - this.gallery.offsetX;
		focusOffsetY = this.gallery.prevScale > this.gallery.minScale ? this.gallery.focusOffsetY
				: this.gallery.focusY - this.gallery.offsetY;
		focusX = detector.getFocusX();
		focusY = detector.getFocusY();

		// The scale is multiplied by the detector's per-step factor and then clamped to 1..4, so a
		// step at a limit leaves the scale unchanged and skips the update below.
		this.gallery.scale *= detector.getScaleFactor();
		this.gallery.scale = Math.max(this.gallery.minScale,
				Math.min(this.gallery.scale, this.gallery.maxScale));

		if (this.gallery.prevScale != this.gallery.scale) {

			// Scaling the focus distance by new/old scale keeps the same content point under the
			// fingers; a distance of 100 going from scale 1 to 2 becomes 200, and a focus at x 300
			// gives offsetX 100.
			focusOffsetX = focusOffsetX
					* (this.gallery.scale / this.gallery.prevScale);
			focusOffsetY = focusOffsetY
					* (this.gallery.scale / this.gallery.prevScale);

			this.gallery.focusOffsetX = focusOffsetX;
			this.gallery.focusOffsetY = focusOffsetY;

			this.gallery.offsetX = focusX - focusOffsetX;
			this.gallery.offsetY = focusY - focusOffsetY;

			this.gallery.onZoom(this.gallery.offsetX, this.gallery.offsetY,
					this.gallery.scale);
		}
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		this.gallery.focusX = detector.getFocusX();
		this.gallery.focusY = detector.getFocusY();

		if (this.gallery.scale > this.gallery.minScale) {
			// Recorded only when already zoomed; at scale 1 onScale works it out from focusX
			// instead.
			this.gallery.focusOffsetX = this.gallery.focusX
					- this.gallery.offsetX;
			this.gallery.focusOffsetY = this.gallery.focusY
					- this.gallery.offsetY;
		}
		return super.onScaleBegin(detector);

	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		// Lets the gallery's listener know the pinch has finished.
		this.gallery.onScrollEnd();
		super.onScaleEnd(detector);
	}

}
