/*
 * Wraps a Bitmap held by a strong reference and recycles it on request; getBitmap reads the weak
 * reference instead only when one is set.
 */
package com.minobex.android.ui;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public final class BitmapHolder {

	private final Bitmap bitmap;
	private final WeakReference weakRef;

	public BitmapHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.weakRef = null;
	}

	public final Bitmap getBitmap() {
		return this.weakRef == null ? this.bitmap : (Bitmap) this.weakRef
				.get();
	}

	public final void recycle() {
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			// Skips a bitmap that is already recycled, so calling recycle twice is harmless.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

}
