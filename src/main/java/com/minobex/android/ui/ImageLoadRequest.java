/*
 * Ties a list position to a Previewable source for the background loader; the source's preview
 * path is the cache key, and its createPreview builds the bitmap.
 */
package com.minobex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.minobex.android.dotnote.model.Previewable;

final class ImageLoadRequest {

	final ImageLoader loader;
	private int position;
	private Previewable source;

	public ImageLoadRequest(ImageLoader loader, int position, Previewable source) {
		this.loader = loader;
		this.position = position;
		this.source = source;
	}

	public final int getPosition() {
		return this.position;
	}

	/**
	 * Returns null when there is no source.
	 */
	public final Bitmap loadBitmap(Context ctx) {
		Bitmap bitmap = null;

		if (this.source != null) {
			bitmap = this.source.createPreview(ctx);
		}

		return bitmap;
	}

	public final String getKey() {
		return this.source == null ? null : this.source.getPreviewPath();
	}

}
