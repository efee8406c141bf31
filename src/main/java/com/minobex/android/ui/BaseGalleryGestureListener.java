/*
 * Turns double taps and confirmed single taps on a BaseGallery into zoom changes and click
 * callbacks. It writes the gallery's package-visible scale and offset fields directly, then
 * reports the change through onZoom and onScrollEnd.
 */
package com.minobex.android.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.minobex.android.dotnote.ui.ThumbnailRenderer;

final class BaseGalleryGestureListener extends GestureDetector.SimpleOnGestureListener {

	final BaseGallery gallery;

	BaseGalleryGestureListener(BaseGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		this.gallery.prevScale = this.gallery.scale;
		if (this.gallery.scale > 1.0f) {
			// reset
			this.gallery.offsetX = this.gallery.offsetY = 0;
			this.gallery.scale = 1.0f;

			this.gallery.onZoom(this.gallery.offsetX, this.gallery.offsetY,
					this.gallery.scale);
			this.gallery.onScrollEnd();
		} else {
			// zoom
			this.gallery.scale = 2.0f;

			// Zooming to 2 centres the tapped point; a tap at x 100 with offset 0 gives
			// focusOffsetX 200, and on a 1080-wide display offsetX becomes -200 + 540 = 340.
			this.gallery.focusOffsetX = (e.getX(0) - this.gallery.offsetX)
					* this.gallery.scale;
			this.gallery.focusOffsetY = (e.getY(0) - this.gallery.offsetY)
					* this.gallery.scale;

			this.gallery.offsetX = -this.gallery.focusOffsetX
					+ (this.gallery.displayMetrics.widthPixels / 2.0f);
			this.gallery.offsetY = -this.gallery.focusOffsetY
					+ (ThumbnailRenderer
							.computeSquareSize(this.gallery.displayMetrics) / 2.0f);

			this.gallery.onZoom(this.gallery.offsetX, this.gallery.offsetY,
					this.gallery.scale);
			this.gallery.onScrollEnd();
		}
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if (this.gallery.onClickListener != null) {
			// The click listener receives null as its view argument.
			this.gallery.onClickListener.onClick(null);
		}
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

}
