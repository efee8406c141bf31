/*
 * Keeps two stroke lists under one lock: strokes, replaced as a whole by setStrokes, and
 * pendingStrokes, appended one at a time by drawStrokes. setCanvases and then setPageInfo must run
 * before anything is drawn, because setPageInfo derives pixelRatio, cacheRatio and the offsets
 * from the canvas widths and the notebook; until then redraw returns at once. When the zoom
 * changes or the list is replaced, redraw reapplies offset, ratio and zoom to every drawable
 * before painting. markPendingClear defers emptying the pending list until the next time it is
 * iterated.
 */
package com.minobex.android.dotnote.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.ui.stroke.ColorMode;
import com.minobex.android.dotnote.ui.stroke.StrokeDrawable;
import com.minobex.document.ink.Stroke;
import com.minobex.util.AppLog;
import com.minobex.util.Stopwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Draws saved strokes plus pending live strokes onto a main canvas and a scaled cache canvas.
 */
public final class StrokeRenderer {
	
	private Canvas canvas;
	private Canvas cacheCanvas;
	private Notebook pageInfo;
	/**
	 * Null after release or setStrokes(null); every reader here checks for that.
	 */
	LinkedList strokes;
	LinkedList pendingStrokes;
	private HashMap penColors;
	
	private Object lock;
	
	private int offsetX;
	private int offsetY;
	/**
	 * Divisor for both ratios when setPageInfo gets no notebook.
	 */
	private float referenceHeight;
	private float scale;
	/**
	 * 0 until setPageInfo runs, and clearStrokes sets it back to 0. redraw draws nothing while it
	 * is 0.
	 */
	private float pixelRatio;
	private float cacheRatio;
	/**
	 * Makes drawStrokes run a full redraw first. Cleared once redraw gets past its early returns,
	 * even when drawing throws.
	 */
	private boolean needsRedraw;
	/**
	 * Set when the zoom changes or the list is replaced, so redraw pushes offset, ratio and scale
	 * into every drawable.
	 */
	private boolean strokesDirty;
	private boolean playBackground;
	private boolean pendingClear;

	public StrokeRenderer(HashMap penColors) {
		
		this.lock = new Object();
		
		this.needsRedraw = false;
		this.strokesDirty = false;
		this.playBackground = false;
		this.pendingClear = false;
		
		this.offsetX = 0;
		this.offsetY = 0;
		this.referenceHeight = 7920.0f;
		this.scale = 1.0f;
		this.pixelRatio = 0.0f;
		this.cacheRatio = 0.0f;
		this.penColors = penColors;
		
		this.strokes = new LinkedList();
		this.pendingStrokes = new LinkedList();
	}
	
	/**
	 * Offsets, scale and pixelRatio are zeroed along with the lists, so setPageInfo must run again
	 * before anything is drawn.
	 */
	private void clearStrokes() {
		synchronized (lock) {
			strokes.clear();
			pendingStrokes.clear();
			offsetX = 0;
			offsetY = 0;
			scale = 1.0f;
			pixelRatio = 0.0f;
		}
	}
	
	/**
	 * Returns null when a clear is pending: the list is emptied and the flag dropped, so those
	 * strokes are never drawn. redraw calls this while already holding lock, which works because
	 * Java monitors are reentrant.
	 */
	private ListIterator pendingIterator() {
		ListIterator iter = null;
		synchronized(lock) {
			if (pendingStrokes != null) {
				if (pendingClear) {
					pendingStrokes.clear();
					pendingClear = false;
				} else {
					iter = pendingStrokes.listIterator();
				}
			}
		}
		return iter;
	}
	
	/**
	 * Returns the timestamp of the closed stroke with the smallest positive hitDistance, or -1
	 * when there is none. A distance of 0 or below is ignored. Because the comparison is strict, a
	 * tie keeps the earlier stroke in list order.
	 */
	public final long findNearestStroke(float x, float y) {
		
		long shortestDistance = Long.MAX_VALUE;
		long nearestStrokeTime = -1;

		synchronized (lock) {
			if (this.strokes == null)
				return nearestStrokeTime;
			for (Iterator iter = this.strokes.iterator(); iter.hasNext(); ) {
		 
				StrokeDrawable stroke = (StrokeDrawable)iter.next();
				long hitResult = stroke.hitDistance(x, y);
			
				if(hitResult > 0) {
				
					if(stroke.isClosed()) {
					
						if(hitResult < shortestDistance) {
							nearestStrokeTime = stroke.getTimestamp();
							shortestDistance = hitResult;
						}
					}
				}
			}
		}
		return nearestStrokeTime;
	}
	
	/**
	 * After release the stroke lists are null, and drawStrokes would throw.
	 */
	public final void release() {
		canvas = null;
		cacheCanvas = null;
		
		if (strokes != null)
			strokes.clear();
		strokes = null;
		
		pendingStrokes.clear();
		pendingStrokes = null;
	}

	/**
	 * originX and originY shift only the main canvas. A zoom that differs from scale replaces it
	 * and forces every drawable to be updated. Example: scale 1.0 with zoom 1.5 gives each stroke
	 * setScale(1.5) before painting.
	 */
	public final void redraw(float originX, float originY, float zoom) {
		if (canvas == null)
			return;
		
		if (0 == pixelRatio) {
			return;
		}
		
		float strokePixelRatio = pixelRatio;
		
		
		try {
			
			Stopwatch stopwatch = new Stopwatch();
			stopwatch.start();
			
			boolean shouldScaleStrokes = (scale != zoom);
			
			if (shouldScaleStrokes) {
				scale = zoom;
				strokesDirty = true;
				needsRedraw = true;
			}
			
			if (strokesDirty) {
				
				synchronized (lock) {
					
					if (strokes != null) {
						
						ListIterator iter = strokes.listIterator();
						while(iter.hasNext()) {
						
							StrokeDrawable stroke = (StrokeDrawable)iter.next();
							stroke.setOffset(offsetX, offsetY);
							stroke.setZoom(strokePixelRatio);
							stroke.setScale(scale);
						}
					}
					
					ListIterator iter = pendingIterator();
					while((iter != null) && iter.hasNext()) {
						
						StrokeDrawable stroke = (StrokeDrawable)iter.next();
						stroke.setOffset(offsetX, offsetY);
						stroke.setZoom(strokePixelRatio);
						stroke.setScale(scale);
					}
				}
			}
			
			// The lists are read under the lock, as setStrokes and clear change them under it.
			synchronized (lock) {
				// save and restore keep the translate to this pass only.
				canvas.save();
				canvas.translate(originX, originY);
			
				if (strokes != null) {
				
					ListIterator iter = strokes.listIterator();
				
					while (iter.hasNext()) {
					
						StrokeDrawable stroke = (StrokeDrawable)iter.next();
					
						if (playBackground) {
							stroke.drawWithColor(canvas, ColorMode.PlayBG);
						} else {
							stroke.draw(canvas);
						}
					}
				}
			
				ListIterator iter = pendingIterator();
			
				while((iter != null) && iter.hasNext()) {
				
					StrokeDrawable stroke = (StrokeDrawable)iter.next();
					stroke.draw(canvas);
				}
			
				canvas.restore();
			
				if (cacheCanvas != null) {
				
					// Strokes in the cache are scaled by the width ratio between the cache and
					// main canvases.
					float ratio = (float)cacheCanvas.getWidth() / canvas.getWidth();
					Matrix m = new Matrix();
					// cacheRatio maps note units to cache pixels, so the cache pass ignores both
					// the origin and the zoom.
					m.setScale(cacheRatio, cacheRatio);
				
					if (strokes != null) {
					
						ListIterator cacheIter = strokes.listIterator();
					
						while (cacheIter.hasNext()) {
						
							StrokeDrawable stroke = (StrokeDrawable)cacheIter.next();
							// Saved strokes take the play-background colours on the cache too;
							// pending strokes always use ColorMode.None.
							stroke.drawTransformed(cacheCanvas, m, 0, 0, 1.00f * ratio, playBackground ? ColorMode.PlayBG : ColorMode.None);
						}
					}
				
					iter = pendingIterator();
					while ((iter != null) && iter.hasNext()) {
					
						StrokeDrawable stroke = (StrokeDrawable)iter.next();
						stroke.drawTransformed(cacheCanvas, m, 0, 0, 1.00f * ratio, ColorMode.None);
					}
				}
			}
			
			stopwatch.stop();
			AppLog.logInfoFormatWithClass(getClass(), "%s -> onRedrawView Time : %s", getClass().getSimpleName(), stopwatch.toString());
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			needsRedraw = false;
		}

	}
	
	/**
	 * Draws new strokes at once onto both canvases and keeps them as pending. Needs cacheCanvas
	 * to be set.
	 */
	public final void drawStrokes(float originX, float originY, ArrayList strokes) {
		
		if (strokes != null) {
			
			// Already kept strokes are repainted first, so the new ones land on top.
			if (needsRedraw) {
				redraw(originX, originY, scale);
			}
			
			for (Iterator iter = strokes.iterator(); iter.hasNext(); ) {
				
				Stroke s = (Stroke)iter.next();
				StrokeDrawable r;
				
				r = new StrokeDrawable(s, (Integer)penColors.get(s.getType()));
				
				r.setOffset(this.offsetX, this.offsetY);
				r.setZoom(this.pixelRatio);
				r.setScale(this.scale);
				
				// The same cache-to-main width ratio as redraw's cache pass.
				float ratio = 1.00f * ((float)cacheCanvas.getWidth() / canvas.getWidth());
				
				synchronized(lock) {
					
					Matrix tm = new Matrix();
					tm.setScale(this.cacheRatio, this.cacheRatio);
					
					r.drawTransformed(cacheCanvas, tm, 0, 0, ratio, ColorMode.None);
					
					// The main canvas is scaled by pixelRatio times zoom. Example: a 1080-pixel
					// canvas over a pageWidth of 5400 gives pixelRatio 0.2, so at scale 2 the
					// matrix scales by 0.4.
					float scaledPixelRatio = this.pixelRatio * scale;
					Matrix m = new Matrix();
					m.setScale(scaledPixelRatio, scaledPixelRatio);
					r.drawTransformed(canvas, m, originX, originY, scale, ColorMode.None);
				}
				
				synchronized(lock) {
					if (pendingStrokes == null) {
						pendingStrokes = new LinkedList();
					}
					// A pending clear is honoured before the add, so the new stroke survives it.
					if (pendingClear) {
						pendingStrokes.clear();
						pendingClear = false;
					}
					pendingStrokes.add(r);
				}
			}
		}
	}

	/**
	 * The ratios are recomputed from the stored notebook only when the main canvas width changes.
	 * The first call leaves them at 0, so setPageInfo must follow it.
	 */
	public final void setCanvases(Canvas canvas, Canvas cacheCanvas) {
		if (this.canvas == null || (this.canvas.getWidth() == canvas.getWidth())) {
			this.canvas = canvas;
			this.cacheCanvas = cacheCanvas;
		} else {
			this.canvas = canvas;
			this.cacheCanvas = cacheCanvas;
			setPageInfo(pageInfo);
		}
	}

	/**
	 * Does nothing, not even storing page, until both canvases are set. Example: a 1080-pixel
	 * canvas with pageWidth 5400 gives pixelRatio 0.2, and printMarginX 100 gives offsetX -105.
	 */
	public final void setPageInfo(Notebook page) {
		if (this.canvas == null || this.cacheCanvas == null) {
			return;
		}
		
		if (page == null) {
			// Without a notebook, the offsets keep their current values.
			pixelRatio = canvas.getWidth() / referenceHeight;
        	cacheRatio = cacheCanvas.getWidth() / referenceHeight;
		} else {
			pixelRatio = (float)canvas.getWidth() / page.pageWidth;
			cacheRatio = (float)cacheCanvas.getWidth() / page.pageWidth;
			// Offsets come from printMarginX and printMarginY with fixed margins of 5 and 20,
			// matching ThumbnailRenderer.
			offsetX = -page.printMarginX - 5;
			offsetY = -page.printMarginY - 20;
		}

		pageInfo = page;
	}

	/**
	 * New drawables are coloured by stroke type. They receive offset, ratio and zoom on the next
	 * redraw, because strokesDirty is set. A null argument drops the list entirely.
	 */
	public final void setStrokes(ArrayList strokes) {
		synchronized (lock) {
			if (this.strokes != null) {
				this.strokes.clear();
			}
			
			if (strokes == null) {
				if (this.strokes != null) {
					this.strokes.clear();
				}
				this.strokes = null;
			} else {
				// the list is dropped when strokes are set to null or on release
				if (this.strokes == null) {
					this.strokes = new LinkedList();
				}
				for (Iterator iter = strokes.iterator(); iter.hasNext(); ) {
					Stroke s = (Stroke)iter.next();
					this.strokes.add(new StrokeDrawable(s, ((Integer)penColors.get(s.getType())).intValue()));
				}				
			}
			strokesDirty = true;
			needsRedraw = true;
		}
	}

	public final void setPlayBackground(boolean isPlayBackground) {
		this.playBackground = isPlayBackground;
		this.needsRedraw = true;
		// Leaving play-background mode also discards the pending strokes the next time they are
		// iterated.
		if (!isPlayBackground) {
			markPendingClear();
		}
	}
	
	/**
	 * clear and reset behave the same way.
	 */
	public final void clear() {
		clearStrokes();
	}
	
	public final void reset() {
		clearStrokes();
	}
	
	public final void markPendingClear() {
		pendingClear = true;
		needsRedraw = true;
	}
}
