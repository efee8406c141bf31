/*
 * Invoked on the background loader thread after each bitmap is cached.
 */
package com.minobex.android.ui;

public interface OnImageLoadedListener {
	public void onImageLoaded();
}
