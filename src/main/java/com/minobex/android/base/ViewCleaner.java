package com.minobex.android.base;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Walks a view tree before the activity is destroyed and drops the drawables' callbacks and the
 * image drawables, so nothing keeps the views (and their bitmaps) reachable.
 */
public final class ViewCleaner {

	private ViewCleaner() {
	}

	public static void clean(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			// A drawable's callback refers back to its view; clearing it breaks that reference.
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			// Also lets go of the image drawable, so its bitmap can be collected.
			imageView.setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Recursion depth equals the depth of the view tree.
				clean(group.getChildAt(i));
			}
		}
	}
}
