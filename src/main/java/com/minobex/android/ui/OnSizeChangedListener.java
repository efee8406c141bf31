/*
 * Notified by BaseGallery when a measured width change resets its zoom.
 */
package com.minobex.android.ui;

public interface OnSizeChangedListener {
	public void onSizeChanged();
}
