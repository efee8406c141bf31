/*
 * Paints a page's background image onto two canvases. setCanvases supplies the two targets and
 * setPageData the image source. redraw then loads the image file once and paints each canvas: a
 * gray fill, then either the image stretched into that canvas's rectangle or, when no image could
 * be loaded, a white rectangle. The loaded bitmap is recycled after both draws. redraw holds a
 * private lock for the whole pass, but the setters do not take it.
 */
package com.minobex.android.dotnote.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.minobex.android.base.BitmapUtils;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.util.AppLog;
import com.minobex.util.Stopwatch;

import java.io.File;

public final class PageDrawer {

	private Paint paint;
	private Object lock;
	private Canvas firstCanvas;
	private Canvas secondCanvas;
	private Bitmap.Config config;

	private DocumentImage pageData;
	
	public PageDrawer(Bitmap.Config imageConfig) {
		lock = new Object();
		config = imageConfig;
		pageData = null;
		paint = BitmapUtils.createFillPaint();
	}
	
	/**
	 * The gray fill covers the whole canvas, so any area outside viewRect stays gray. A null or
	 * already recycled image gets a white rectangle of viewRect's size instead.
	 */
	private void drawContent(Canvas canvas, RectF viewRect, Bitmap image) {
		if (canvas == null)
			return;
		
		canvas.drawColor(AppPaths.colorGray);
		if (image == null || image.isRecycled()) {
			Paint tmpPaint = BitmapUtils.createFillPaint();
			tmpPaint.setColor(Color.WHITE);
			tmpPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(viewRect, tmpPaint);
		} else {
			// The source rect is the whole bitmap, so the image is stretched to viewRect whatever
			// its aspect ratio.
			Rect srcRect = new Rect(0, 0, image.getWidth(), image.getHeight());
			canvas.drawBitmap(image, srcRect, viewRect, paint);
		}
	}
	
	public final void release() {
		firstCanvas = null;
		secondCanvas = null;
		pageData = null;
	}

	public final void setCanvases(Canvas fst, Canvas snd) {
		firstCanvas = fst;
		secondCanvas = snd;
	}
	
	public final void redraw(RectF viewRect) {
		try {
			synchronized(lock) {
				Stopwatch stopwatch = new Stopwatch();
				stopwatch.start();
				
				Bitmap image = null;
				
				if (pageData != null && !TextUtils.isEmpty(pageData.path)) {
					
					File imgFile = new File(pageData.path);
					if (imgFile.exists()) {
						// The width hint passed to the loader is viewRect's width truncated to
						// int. A missing file or a null or empty path leaves image null, which
						// gives the white fallback.
						image = BitmapUtils.loadBitmap(imgFile, (int)viewRect.width(), config);
					}
					
				}
				
				drawContent(firstCanvas, viewRect, image);

				// The second canvas is filled to its own full size rather than to viewRect. If it
				// is null this throws, and the catch below swallows the exception after the first
				// canvas is already drawn.
				RectF viewRect2 = new RectF(0, 0, secondCanvas.getWidth(), secondCanvas.getHeight());
				drawContent(secondCanvas, viewRect2, image);
				
				// The bitmap is decoded afresh on every redraw, so it is recycled once both
				// canvases are drawn.
				if (image != null) {
					image.recycle();
				}
				
				stopwatch.stop();
				AppLog.logInfoFormatWithClass(getClass(), "%s -> onRedrawView Time : %s", getClass().getSimpleName(), stopwatch.toString());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void setPageData(DocumentImage pd) {
		pageData = pd;
	}
	
	/**
	 * clearPage and reset both only drop pageData, so the next redraw shows a white page.
	 */
	public final void clearPage() {
		pageData = null;
	}

	public final void reset() {
		pageData = null;
	}
}
