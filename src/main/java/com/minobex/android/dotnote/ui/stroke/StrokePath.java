/*
 * One drawable path with its width and color. The constructor copies the given path and fixes the
 * width at 2. getColor reports a stored color of 0 as opaque black.
 */
package com.minobex.android.dotnote.ui.stroke;

import android.graphics.Color;
import android.graphics.Path;

final class StrokePath {
	final StrokeDrawable drawable;
	Path path;
	Path scaledPath;
	double width;
	int color;

	public final int getColor() {
		if (0 == this.color)
			return Color.BLACK;
		else
			return this.color;
	}

	public StrokePath(
			final StrokeDrawable drawable, 
			Path path, 
			int color) 
	{
		this.drawable = drawable;
		this.path = new Path();
		this.path.set(path);
		this.color = color;
		this.width = 2;
	}
}
