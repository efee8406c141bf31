package com.minobex.android.dotnote.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Something that can render a preview bitmap and name the file it is cached in.
 */
public interface Previewable {

	Bitmap createPreview(final Context context);

	String getPreviewPath();

	/**
	 * When false, the file at getPreviewPath is current and createPreview only loads it.
	 */
	boolean needsRender();

}
