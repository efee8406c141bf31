package com.minobex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * View with drag-to-pan and pinch or double-tap zoom; subclasses draw using offsetX, offsetY and
 * scale.
 */
public class BaseView extends android.view.View {

	protected int viewWidth, viewHeight;
	protected float offsetX, offsetY, lastTouchX, lastTouchY;
	float scaleFocusX, scaleFocusY, focusOffsetX, focusOffsetY;

	protected int activePointerId = -1, touchMode = 0;
	protected final static int TOUCH_MOVE = 1, TOUCH_SCALE = 2, TOUCH_TAP = 3;

	View.OnClickListener onClickListener;
	GestureDetector.OnGestureListener gestureListener;

	protected float prevScale = 1.0f, scale = 1.0f;
	protected final float minScale = 1.0f, maxScale = 4.0f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public BaseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.onClickListener = null;
		this.gestureListener = null;

		this.scaleDetector = new ScaleGestureDetector(context,
				new BaseViewScaleListener(this));
		this.gestureDetector = new GestureDetector(context,
				new BaseViewGestureListener(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// let the superclass event handler chew on this first
		super.onTouchEvent(ev);

		// Let the ScaleGestureDetector inspect all events.
		scaleDetector.onTouchEvent(ev);

		// Let the GestureDetector inspect all events
		gestureDetector.onTouchEvent(ev);

		final int action = ev.getAction();
		// Masking strips the pointer index, so multi-touch actions match the cases below.
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();

				// Remember where we started (for dragging)
				this.lastTouchX = x;
				this.lastTouchY = y;
				// Save the ID of this pointer (for dragging)
				this.activePointerId = ev.getPointerId(0);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// Find the index of the active pointer and fetch its position
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);

				// Only move if the ScaleGestureDetector isn't processing a
				// gesture.
				if (!scaleDetector.isInProgress()
						&& 1 == ev.getPointerCount()) {
					final float dx = x - lastTouchX;
					final float dy = y - lastTouchY;

					offsetX += dx;
					offsetY += dy;

					touchMode = TOUCH_MOVE;
					invalidate();
				}

				lastTouchX = x;
				lastTouchY = y;
				break;
			}

			case MotionEvent.ACTION_UP: {
				activePointerId = -1;
				touchMode = 0;
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				activePointerId = -1;
				touchMode = 0;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastTouchX = ev.getX(newPointerIndex);
					lastTouchY = ev.getY(newPointerIndex);
					activePointerId = ev.getPointerId(newPointerIndex);
				}
				break;
			}
		}
		return true;
	}
}
