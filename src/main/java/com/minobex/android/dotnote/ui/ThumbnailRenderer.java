/*
 * Static helpers for thumbnails. renderThumbnail returns null for a page without strokes.
 * Otherwise it sizes a new bitmap to the notebook page fitted to workAreaWidth, or, without a
 * notebook width, to a 5600:7920 shape fitted to workAreaHeight. It fills the bitmap white, draws
 * the background image at full width and then every stroke, using the same margin offsets as
 * StrokeRenderer. The caller owns the returned bitmap. computeSquareSize derives one size from
 * display metrics.
 */
package com.minobex.android.dotnote.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.minobex.android.base.BitmapUtils;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.ui.stroke.StrokeDrawable;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.Stroke;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ThumbnailRenderer {

	/**
	 * Landscape displays give the width squared over the height; others give the height. Example:
	 * 1920x1080 gives (1920/1080)*1920 = 3413. Null metrics give 0.
	 */
	public static int computeSquareSize(DisplayMetrics metric) {
		
		if (metric == null) {
			return 0;
		}

		int size = 0;
		if(metric.widthPixels > metric.heightPixels)
		{
			float w = metric.widthPixels;
			float h = metric.heightPixels;
			float s = w/h;
			
			size = (int)(s*metric.widthPixels);
		}
		else
		{
			size = metric.heightPixels;
		}
		
		return size;
	}

	public static Bitmap renderThumbnail(final Notebook notemeta, final Page page, final DocumentImage pageData, HashMap penColors, final int workAreaWidth, final int workAreaHeight) {

		ArrayList strokes = page.getAllStrokes();

		if(strokes == null || strokes.size() <= 0)
		{
			return null;
		}
		
		Bitmap bmp = null;
		int width = 0, height = 0;
		float zoom = 0.0f;

		// The page width in note units comes from pageWidth and the height from pageHeight; zoom
		// fits that width into workAreaWidth.
		if(notemeta != null && notemeta.pageWidth != 0)
		{
			int noteWidth = notemeta.pageWidth;
			int noteHeight = notemeta.pageHeight;

			// Example: workAreaWidth 400 with pageWidth 5000 gives zoom 0.08, and pageHeight 7000
			// then gives height 560.
			zoom = workAreaWidth/(float)noteWidth;

			width = workAreaWidth;
			height = (int)(noteHeight*zoom);
		}
		else
		{
			// Example: workAreaHeight 792 gives width 560 and zoom 0.1.
			width = (int)(5600 * (workAreaHeight/7920.0f));
			height = workAreaHeight;

			zoom = (float)height/7920.0f;
		}

		// Without a notebook the offsets are just -5 and -20.
		int offsetX = -(notemeta == null ? 0 : notemeta.printMarginX) - 5;
		int offsetY = -(notemeta == null ? 0 : notemeta.printMarginY) - 20;

		// Both sizes must be positive for Bitmap.createBitmap, so a zero pageHeight or work-area
		// size makes it throw.
		bmp = Bitmap.createBitmap(width, height, AppPaths.bitmapConfig);
		Canvas cvs = new Canvas(bmp);

		// draw background
		cvs.drawColor(Color.WHITE);

		// draw bg image
		if(pageData != null)
		{
			File imgFile = new  File(pageData.path);
			if(imgFile.exists())
			{
				Bitmap cacheBmp = BitmapUtils.loadBitmap(imgFile, width);
				if(cacheBmp != null)
				{
					int cacheWidth = cacheBmp.getWidth();
					int cacheHeight = cacheBmp.getHeight();

					Rect srcRect = new Rect(0, 0, cacheWidth, cacheHeight);
					// The height keeps the image's aspect ratio at full bitmap width, so any part
					// below the bitmap is clipped.
					RectF destRect = new RectF(0, 0, width, (width/(float)cacheWidth)* cacheHeight);
					
					cvs.drawBitmap(cacheBmp, srcRect, destRect, BitmapUtils.createFillPaint());
					
					cacheBmp.recycle();
				}
			}
		}

		for(Iterator i=strokes.iterator(); i.hasNext(); )
		{
			Stroke s = (Stroke)i.next();
			
			StrokeDrawable r = new StrokeDrawable(s, (Integer)penColors.get(s.getType()));
			r.setZoom(zoom);
			r.setOffset(offsetX, offsetY);
			r.draw(cvs);
		}
		return bmp;
	}
}
