/*
 * Turns an ink stroke into a smoothed Android Path, then draws it or hit-tests it at the current
 * zoom, scale and offset. loadStroke copies the points and builds one path, which it keeps as the
 * drawable's own path and also as a StrokePath in paths. Any setter that changes a value sets
 * dirty, and rebuildPaths then derives the scaled copies lazily on the next draw or hit test. The
 * Path type draws each StrokePath through drawPath; the Line type draws LineSegment entries
 * through drawLines. ColorMode adjusts the colors, and one shared Paint is reconfigured for every
 * path or segment.
 */
package com.minobex.android.dotnote.ui.stroke;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.minobex.android.base.BitmapUtils;
import com.minobex.document.ink.Stroke;
import com.minobex.util.AppLog;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;

public final class StrokeDrawable {
	/**
	 * Zoom and scale multiply into the path scale in rebuildPaths, and scale also sets stroke
	 * width in drawWithColor.
	 */
	private float scale = 1;
	private float zoom = 1;
	private long timestamp;

	/**
	 * Raw coordinates and forces copied from the stroke; these stay null when the stroke has no
	 * points.
	 */
	private float[] xs, ys, pressures;

	public final long getTimestamp() {
		return timestamp;
	}

	private StrokeType type;
	/**
	 * The offset is added to path coordinates before scaling in rebuildPaths and drawPath, but
	 * subtracted in drawLines.
	 */
	private int offsetX;
	private int offsetY;

	private boolean closed = false;
	private Paint paint;
	private Path path;
	/**
	 * Scaled copy of path; like bounds, it is valid only after rebuildPaths and stays null while
	 * path is null.
	 */
	private Path scaledPath;
	private RectF bounds;
	/**
	 * StrokePath entries drawn in Path mode; loadStroke adds one for each stroke that has points.
	 */
	LinkedList paths = new LinkedList();
	/**
	 * LineSegment entries, read only by drawLines.
	 */
	LinkedList lines = new LinkedList();
	/**
	 * Set at first and by any change to scale, zoom or offset; scaled paths are rebuilt lazily on
	 * the next draw or hit test.
	 */
	private boolean dirty = true;
	private boolean debugEnabled = false;

	public StrokeDrawable(Stroke stroke, int color) {
		type = StrokeType.Path;
		paint = BitmapUtils.createStrokePaint();
		loadStroke(stroke, color);
	}

	/**
	 * Returns -2 when no scaled path exists, and -1 when the path misses a 60-by-60 box centered
	 * on (x, y). Otherwise it returns the distance from (x, y) to the center of the path bounds,
	 * truncated. Example: a center at (100, 100) and a touch at (103, 104) give 5.
	 */
	public final long hitDistance(float x, float y) {
		if (dirty)
			rebuildPaths();

		if (scaledPath == null)
			return -2;

		Rect b = new Rect((int) x - 30, (int) y - 30, (int) x + 30, (int) y + 30);
		Region r = new Region();
		if (!r.setPath(scaledPath, new Region(b)))
			return -1;

		float dx = bounds.centerX() - x;
		float dy = bounds.centerY() - y;

		return (long) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
	}

	/**
	 * Only a real change sets dirty, so repeated equal calls keep the cached scaled paths; the
	 * other two setters work the same way.
	 */
	public final void setZoom(float zoom) {
		if (this.zoom != zoom) {
			this.zoom = zoom;
			dirty = true;
		}
	}

	public final void setScale(float scale) {
		if (this.scale != scale) {
			this.scale = scale;
			dirty = true;
		}
	}

	public final void setOffset(int offsetX, int offsetY) {
		if (this.offsetX != offsetX || this.offsetY != offsetY) {
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			dirty = true;
		}
	}

	public final void draw(Canvas canvas) {
		drawWithColor(canvas, ColorMode.None);
	}

	/**
	 * Draws the unscaled paths through the caller's matrix, translated by (x, y), and never
	 * consults dirty. Width is path width times scaleUnit / 1.5, so width 2 at scaleUnit 3 gives
	 * 4.
	 */
	public final void drawTransformed(Canvas canvas, Matrix matrix, float x, float y, float scaleUnit, ColorMode opt) {
		if (null == canvas)
			return;
		switch (type) {
		case Path:
			float unit = scaleUnit  /1.5f;
			ListIterator i = paths.listIterator();
			while (i.hasNext()) {
				StrokePath p = (StrokePath) i.next();
				drawPath(canvas, p, matrix, x, y, unit, opt);
			} 
			break;
		case Line:
			drawLines(canvas, x, y, scaleUnit, opt);
			break;
		}
	}

	/**
	 * Rebuilds the scaled paths first if dirty, then draws them untranslated, with width scaled by
	 * scale / 1.5.
	 */
	public final void drawWithColor(Canvas canvas, ColorMode opt) {
		if (null == canvas)
			return;
		if (dirty)
			rebuildPaths();

		float unit;
		switch (type) {
		case Path:
			unit = scale  /1.5f;
			ListIterator i = paths.listIterator();
			while (i.hasNext()) {
				StrokePath p = (StrokePath) i.next();
				drawPath(canvas, p, null, 0, 0, unit, opt);
			}
			break;
		case Line:
			drawLines(canvas, 0, 0, scale, opt);
			break;
		}
	}

	private void drawPath(Canvas canvas, StrokePath strokePath, Matrix matrix, float x, float y, float size, ColorMode opt) {
		// A zero width falls back to 1 before it is multiplied by size.
		float w = strokePath.width == 0 ? 1f : (float) strokePath.width;
		w *= size;
		paint.setStrokeWidth(w);
		paint.setColor(ColorMode.applyColorMode(opt, strokePath.getColor()));
		RectF rectBoundF = new RectF();
		Path p = null;
		if (matrix != null) {
			// Works on a copy, so neither the offset nor the matrix alters the stored path.
			p = new Path(strokePath.path);
			p.offset(offsetX, offsetY);
			p.transform(matrix);
		} else if (null != strokePath.scaledPath)
			p = new Path(strokePath.scaledPath);
		else 
			return;

		p.computeBounds(rectBoundF, false);
		// Grows the clip by the stroke width on each side, so thick edges are not cut off.
		rectBoundF.inset(-w, -w);
		// Save and restore keep the translation and clip from leaking into later draws on the same
		// canvas.
		canvas.save();
		if (0!=x || 0 != y)
			canvas.translate(x, y);
		canvas.clipRect(rectBoundF);
		canvas.drawPath(p, paint);
		// In debug mode, also outlines the clip bounds in a random color.
		if (debugEnabled) {
			AppLog.logInfoFormat("%s -> drawPath -> unit.getColor() : %d, rectBoundF left : %.0f, top : %.0f, right : %.0f, bottom : %.0f", new Object[]{getClass().getSimpleName(), strokePath.getColor(), rectBoundF.left, rectBoundF.top, rectBoundF.right, rectBoundF.bottom});
			Random random = new Random();
			Paint boundRectPaint = new Paint();
			boundRectPaint.setAntiAlias(true);	
			boundRectPaint.setStyle(Paint.Style.STROKE);
			boundRectPaint.setStrokeWidth(size);
			boundRectPaint.setColor(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)));

			canvas.drawRect(rectBoundF, boundRectPaint);
		}
		canvas.restore();			
	}

	/**
	 * Each endpoint is shifted by minus the offset and multiplied by zoom times scaleUnit, while
	 * the width uses scaleUnit / 1.5 without zoom. Example: x0 20, offsetX 10, zoom 2 and
	 * scaleUnit 1.5 give (20 - 10) * 3 = 30.
	 */
	private void drawLines(Canvas canvas, float x, float y, float scaleUnit, ColorMode opt) {
		ListIterator i = lines.listIterator();
		float unit = scaleUnit  /1.5f;
		canvas.save();
		canvas.translate(x, y);

		float[] lineList = null;
		paint.setPathEffect(null);
		float zoomScaleToSize = zoom * scaleUnit;
		while (i.hasNext()) {
			LineSegment p = (LineSegment) i.next();
			float x0 = 0.0f, y0 = 0.0f, x1 = 0.0f, y1 = 0.0f, w;

			if (0 == p.width)
				w = 1;
			else
				w = (float) p.width;
			w = w * unit;
			paint.setStrokeWidth(w);
			// A color of 0 is drawn as black.
			int color = p.color != 0 ? p.color : Color.BLACK;
			paint.setColor(ColorMode.applyColorMode(opt, color));
			x0 = (p.x0 - offsetX) * zoomScaleToSize;
			y0 = (p.y0 - offsetY) * zoomScaleToSize;
			x1 = (p.x1 - offsetX) * zoomScaleToSize;
			y1 = (p.y1 - offsetY) * zoomScaleToSize;
			lineList = new float[]{
					x0, y0, 
					x1, y1
			};
			canvas.drawLines(lineList, paint);
		}
		canvas.restore();
	}

	public final boolean isClosed() {
		return closed;
	}

	/**
	 * A stroke with no points leaves path null and adds no StrokePath, so hitDistance returns -2
	 * and drawing draws nothing.
	 */
	private void loadStroke(Stroke stroke, int color) {
		switch (type) {
		case Line:
			paint.setPathEffect(null);
			break;
		}
		closed = stroke.hasPage();
		int length = stroke.getPointCount();

		if (length > 0) {
			this.xs = new float[length];
			this.ys = new float[length];
			this.pressures = new float[length];
			// The timestamp is set only when the stroke has points.
			this.timestamp = stroke.time;

			for (int j=0;j<stroke.getPointCount();j++) {
				com.minobex.document.ink.StrokePoint point = stroke.getPoint(j);
				this.xs[j] = point.x;
				this.ys[j] = point.y;
				this.pressures[j] = point.force;
			}

			float lastx = 0,lasty = 0;
			float centerX = 0;
			float centerY = 0;
			Path p;

			// smooth the stroke with quadratic curves through midpoints, skipping points closer than 4 units
			if (stroke != null) {
				p = new Path();
				for (int j=0;j<stroke.getPointCount();j++) {
					com.minobex.document.ink.StrokePoint point = stroke.getPoint(j);
					// A null point abandons the path built so far.
					if (null == point) {
						p = null;
						break;
					}
					if (j == 0) {
						lastx = point.x;
						lasty =  point.y;
						p.moveTo(lastx, lasty);
					} else if (j== stroke.getPointCount()-1) {
						// The last point is reached with straight lines, whatever its distance
						// from the previous accepted point.
						p.lineTo(point.x, point.y);
						p.lineTo(point.x, point.y);
						p.lineTo(point.x, point.y);
					} else if (Math.abs(point.x - lastx) < 4f && Math.abs(point.y-lasty) < 4f) { 
					} else {
						// The previous accepted point becomes the control point, and the curve
						// ends halfway to this point. Example: from (0, 0) to (10, 0) gives
						// control (0, 0) and end (5, 0).
						centerX = (point.x + lastx)/2f;
						centerY = (point.y + lasty)/2f;

						p.quadTo(lastx, lasty, centerX, centerY);
						lastx = point.x;
						lasty = point.y;
					}
				}
			} else {
				p = null;
			}

			path = p;
			// StrokePath copies the path, so the drawable's own path and the entry in paths are
			// separate objects.
			paths.add(new StrokePath(this, path, color));
		}
	}

	/**
	 * Offsets each source path into a new destination path and then scales that path by zoom times
	 * scale, leaving the sources untouched. Example: offset (5, 0), zoom 2 and scale 1.5 map point
	 * (10, 0) to (45, 0).
	 */
	private void rebuildPaths() {
		float pathScale = this.zoom * this.scale;
		Matrix m = new Matrix();
		m.setScale(pathScale, pathScale);

		ListIterator i = paths.listIterator();
		while (i.hasNext()) {
			StrokePath p = (StrokePath) i.next();
			p.scaledPath = new Path();
			p.path.offset(offsetX, offsetY, p.scaledPath);
			p.scaledPath.transform(m);
		}
		if (path != null) {
			this.scaledPath = new Path();
			this.path.offset(this.offsetX, this.offsetY, this.scaledPath);
			scaledPath.transform(m);

			bounds = new RectF();
			scaledPath.computeBounds(bounds, false);
		}
		// Cleared even when path is null, so a pointless stroke is not rebuilt on every call.
		dirty = false;
	}
}
