/*
 * Extends the platform Gallery with pinch and double-tap zoom and with panning of a zoomed item.
 * Every touch event goes first to the Gallery and then to a ScaleGestureDetector and a
 * GestureDetector. The listeners of those detectors write straight into this object's scale,
 * offset and focus fields. Panning and zoom are reported through the optional TouchListener, and
 * flings and scrolls page the Gallery only at scale 1. A width change seen in onMeasure resets the
 * zoom and notifies the OnSizeChangedListener.
 */
package com.minobex.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;

import com.minobex.android.dotnote.ui.ThumbnailRenderer;
import com.minobex.util.AppLog;

public class BaseGallery extends Gallery implements TouchListener {

	/**
	 * Pan offset of the zoomed content in pixels; it is zeroed whenever zoom goes back to 1.
	 */
	protected float offsetX, offsetY;
	protected float prevScale = 1.0f, scale = 1.0f;
	/**
	 * The pinch listener clamps scale to this range, while a double tap switches between 1 and 2.
	 */
	protected final float minScale = 1.0f, maxScale = 4.0f;

	/**
	 * Package-visible so the gesture and scale listeners can keep the pinch focus, and its
	 * distance from the offset, between callbacks.
	 */
	float focusX, focusY, focusOffsetX, focusOffsetY;

	/**
	 * Set by onMove; onTouchEvent checks it on ACTION_UP and calls onDoubleTap, which clears it.
	 */
	private boolean dragging = false;
	View.OnClickListener onClickListener;
	private TouchListener listener;
	private OnSizeChangedListener sizeChangedListener;
	/**
	 * Read again in onMeasure when an exact width no longer matches widthPixels.
	 */
	DisplayMetrics displayMetrics = null;
	private Display display = null;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public BaseGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.onClickListener = null;
		this.listener = null;
		this.sizeChangedListener = null;

		this.scaleDetector = new ScaleGestureDetector(context,
				new BaseGalleryScaleListener(this));

		this.gestureDetector = new GestureDetector(context,
				new BaseGalleryGestureListener(this));

		initDisplayMetrics(context);
	}

	public BaseGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.onClickListener = null;
		this.listener = null;
		this.sizeChangedListener = null;

		this.scaleDetector = new ScaleGestureDetector(context,
				new BaseGalleryScaleListener(this));

		this.gestureDetector = new GestureDetector(context,
				new BaseGalleryGestureListener(this));

		initDisplayMetrics(context);
	}

	private void initDisplayMetrics(Context context) {
		displayMetrics = new DisplayMetrics();
		display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		display.getMetrics(displayMetrics);
	}

	public final void setListener(TouchListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onMove(float x, float y) {
		dragging = true;
		if (listener != null) {
			listener.onMove(x, y);
		}
	}

	@Override
	public final void onZoom(float focusX, float focusY, float factor) {
		if (listener != null) {
			listener.onZoom(focusX, focusY, factor);
		}
	}

	@Override
	public final void onSingleTap(MotionEvent e) {

	}

	@Override
	public final void onSwipe(float x, float y) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
		boolean result = false;
		int direction = 0;
		// A fling pages only when the item is not zoomed, there is more than one item, and the
		// rounded horizontal speed is above 500; for example vX = -500.4 rounds to 500 and is
		// ignored.
		if (this.scale > 1.0f || this.getCount() == 1
				|| Math.round(Math.abs(vX)) <= 500) {
			return result;
		}

		// A finger moving right (end x greater than start x) sends KEYCODE_DPAD_LEFT, so the
		// Gallery moves opposite to the finger.
		direction = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT;

		// reset before scroll
		this.offsetX = this.offsetY = 0;
		this.prevScale = this.scale = 1.0f;
		onKeyDown(direction, null);

		result = true;
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		// Only an exact width is compared with the cached display width; on a mismatch the metrics
		// are read again, pan and zoom are dropped, and the size listener is told.
		if (MeasureSpec.EXACTLY == widthMode) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			if (displayMetrics.widthPixels != widthSize) {
				display.getMetrics(displayMetrics);
				this.offsetX = this.offsetY = 0;
				this.scale = 1.0f;
				if (sizeChangedListener != null) {
					sizeChangedListener.onSizeChanged();
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean result = false;

		// When zoomed, the scroll pans the content instead of the Gallery; the distances are
		// subtracted because GestureDetector reports them as previous minus current position.
		if (this.scale > 1.0f) {
			this.offsetX -= distanceX;
			this.offsetY -= distanceY;
			onMove(this.offsetX, this.offsetY);
		} else if (this.scale == 1.0f
				&& Configuration.ORIENTATION_LANDSCAPE == getResources()
						.getConfiguration().orientation
				&& Math.abs(distanceX) <= 20.0f) {

			AppLog.logInfoFormat(
					"getOrientation : %d, height : %d, distanceX : %f, distanceY : %f",
					display.getOrientation(),
					ThumbnailRenderer.computeSquareSize(displayMetrics),
					distanceX, distanceY);
			float newOffsetY = (this.offsetY - distanceY);
			// In landscape at scale 1, a mostly vertical drag (|distanceX| at most 20) pans only
			// while offsetY stays in (-size, 0); with a size of 800, -300 is kept while 0 and -800
			// are refused.
			if (newOffsetY < 0
					&& (ThumbnailRenderer.computeSquareSize(displayMetrics)
							+ newOffsetY > 0)) {
				this.offsetY = newOffsetY;
				onMove(this.offsetX, this.offsetY);
			} else {
				// do nothing, we're overscrolling!
			}
		} else if (this.getCount() == 1 || Math.abs(distanceX) <= 0) {
			// swallow me, its my gesture
		} else {
			// Only this branch lets the Gallery itself scroll, so the result is its own answer.
			result = super.onScroll(e1, e2, distanceX, distanceY);
		}

		return result;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The Gallery sees the event first so its own selection handling stays active; returning
		// true keeps the rest of the gesture coming here.
		super.onTouchEvent(ev);

		// Let the scale detector inspect all events.
		this.scaleDetector.onTouchEvent(ev);

		// Let the gesture detector inspect all events.
		this.gestureDetector.onTouchEvent(ev);

		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			// a drag has ended
			if (dragging) {
				// Ending a drag reuses onDoubleTap to clear dragging and to forward the call to
				// the listener.
				onDoubleTap();
			}
		}
		return true;
	}

	@Override
	public final void onDoubleTap() {
		dragging = false;
		if (listener != null)
			listener.onDoubleTap();
	}

	@Override
	public final void onLongPress() {

	}

	@Override
	public final void onScrollEnd() {
		if (listener != null) {
			listener.onScrollEnd();
		}
	}

	@Override
	public final void onTouchUp() {
	}
}
