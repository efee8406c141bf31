/*
 * Turns raw touch events into pan, zoom, swipe and tap callbacks for a page viewer, and while
 * annotating also streams pen events to a background TouchEventDispatcher. onTouchEvent feeds
 * every event to a ScaleGestureDetector and a GestureDetector built in initViews, and the
 * TouchListener methods here forward to whatever listener setListener stored. onMove, onZoom,
 * onDoubleTap and onScrollEnd share lastGestureTime as a 100 ms guard: onDoubleTap and onScrollEnd
 * stamp it, and all four act only once 100 ms have passed since the last stamp. startAnnotating
 * must run before annotating events arrive, since that branch posts to touchThread.
 */
package com.minobex.android.dotnote.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

import com.minobex.android.dotnote.AnnotateListener;
import com.minobex.android.dotnote.TouchEventDispatcher;
import com.minobex.android.dotnote.ui.ThumbnailRenderer;
import com.minobex.android.ui.TouchListener;
import com.minobex.util.AppLog;

public class BaseTouchActivity extends BaseActivity implements TouchListener {
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
    private TouchEventDispatcher touchThread;
	float focusX;
	float focusY;
	float offsetX;
	float offsetY;
	protected float panX;
	protected float panY;
	protected float anchorX;
	protected float anchorY;
    /**
     * onScrollEnd treats any difference between prevScale and scale as a zoom that happened and
     * must be reported.
     */
    protected float prevScale = 1.0f;
	protected float scale = 1.0f;
	protected final float minScale = 1.0f;
	protected final float maxScale = 4.0f;
	private boolean touchEnabled = true;
	boolean dragging = false;
	boolean scaled = false;
	private boolean scrolling = false;
	/**
	 * Zero until the first stamp, so the first guarded callback always passes the 100 ms check.
	 */
	private long lastGestureTime;
    /**
     * gestureActive marks an annotating stroke in progress, and downEvent holds a copy of its
     * ACTION_DOWN until the first move shows the gesture is a drag.
     */
    private boolean gestureActive = false;
	private TouchListener listener = null;
    Object lock = new Object();
	private boolean annotating = false;
	private float flingVelocityX;
	private float flingVelocityY;
	private MotionEvent downEvent = null;

	/**
	 * onTouchUp recycles and nulls this, so callers test it for null first, as onTouchEvent does.
	 */
	VelocityTracker velocityTracker;

    // Scales the point relative to the current pan and moves it to the centre of the screen
    static void centerOn(BaseTouchActivity activity, float x, float y) {
        // The point is moved into scaled screen space and the pan set so it lands mid-screen: with
        // panX 0, scale 2 and x 100, scaledX is 200, and on a 1080-pixel-wide screen panX becomes
        // -200 + 540 = 340. The vertical centre uses the square thumbnail size rather than the
        // screen height.
        float scaledX = (x - activity.panX) * activity.scale;
        float scaledY = (y - activity.panY) * activity.scale;
        activity.offsetX = scaledX;
        activity.offsetY = scaledY;
        activity.panX = -scaledX + activity.displayMetrics.widthPixels / 2.0f;
        activity.panY = -scaledY + ThumbnailRenderer.computeSquareSize(activity.displayMetrics) / 2.0f;
    }

    private void resetGesture() {
        this.gestureActive = false;
        downEvent = null;
    }

    @Override
    protected void initViews() {
        scaleDetector = new ScaleGestureDetector(this, new TouchScaleListener(this));
        gestureDetector = new GestureDetector(this, new PageGestureListener(this));
		resetTransform();
		super.initViews();
	}
	@Override
	public final void onMove(float deltaX, float deltaY) {
		if(annotating)
			return;
		// Moves within 100 ms of a double tap or zoom end are dropped so a finishing gesture does
		// not also scroll; the scrolling flag set here makes the ACTION_UP path later call
		// onDoubleTap.
		if (Math.abs(this.lastGestureTime - System.currentTimeMillis()) > 100) {
			this.scrolling = true;
			if(null != this.listener) this.listener.onMove(deltaX, deltaY);
		}
	}
	@Override
	public final void onZoom(float px, float py, float zoomLevel) {
		if (Math.abs(this.lastGestureTime - System.currentTimeMillis()) > 100) {
			// A zoom level of exactly 1 drops the pan, and the listener receives the pan values
			// rather than px and py.
			if(1 == zoomLevel)
	        	panX = panY = 0;
	        this.scaled = true;
	        if(null != this.listener) this.listener.onZoom(panX, panY, zoomLevel);
		}
	}
	@Override
	public final void onSingleTap(MotionEvent event) {
	    if(null != this.listener) listener.onSingleTap(event);
	}
	@Override
	public final void onSwipe(float vx, float vy) {
		// setPageCount turns touch off for one page or fewer, which silences swipes.
		if(!this.touchEnabled) return;
		this.flingVelocityX = vx;
		this.flingVelocityY = vy;
		this.dragging = true;
        if(null != this.listener) listener.onSwipe(this.flingVelocityX, this.flingVelocityY);
	}
	@Override
	public final void onDoubleTap() {
	    if(annotating)
	        return;
		if(Math.abs(this.lastGestureTime - System.currentTimeMillis()) > 100) {
	        this.lastGestureTime = System.currentTimeMillis();
	        this.scrolling = false;
			 if(null != this.listener) listener.onDoubleTap();
		}
	}
	@Override
    public final void onLongPress() {
	    AppLog.logErrorFormat("onZoomStart");
		if(null != this.listener) listener.onLongPress();
	}
	@Override
	public final void onScrollEnd() {
	    AppLog.logErrorFormat("onZoomStop");
		if(Math.abs(this.lastGestureTime - System.currentTimeMillis()) > 100) {
			// Only a zoom that happened, by the scaled flag or a scale change, is reported;
			// stamping lastGestureTime then holds off moves for the next 100 ms.
			if(this.scaled || this.prevScale != this.scale) {
				this.scaled = false;
				this.lastGestureTime = System.currentTimeMillis();
				if(null != this.listener) listener.onScrollEnd();
			}
		}
	}
	@Override
	public final void onTouchUp() {
	    // velocityTracker must be non-null here; the drag and fling state is cleared before the
	    // listener hears of the release.
	    synchronized (lock) {
            this.dragging = false;
            velocityTracker.recycle();
            velocityTracker = null;
            flingVelocityX = flingVelocityY = 0;
            if (null != listener) {
                listener.onTouchUp();
            }
        }
}
    /*
     * Screen Gesture
     */
	protected final void resetTransform() {
		panX = 0;
		panY = 0;
		anchorX = 0;
		anchorY = 0;
		prevScale = 1;
		scale = 1;
	}
	@Override
    public boolean onTouchEvent(MotionEvent event) {
	    super.onTouchEvent(event);
	    // While annotating, a new ACTION_DOWN is copied with MotionEvent.obtain because the
	    // framework reuses the original event object, and nothing is posted until the gesture
	    // turns out to be a move.
	    if(this.annotating && !this.gestureActive && event.getAction() == MotionEvent.ACTION_DOWN) {
            this.gestureActive = true;
            downEvent = MotionEvent.obtain(event);
        } else if (this.annotating && this.gestureActive) {
	        int action = event.getAction();
	        // A single-pointer move posts the held down event once, then every move; an up is
	        // posted only if the dispatcher reports a move as its last action. Any other action,
	        // or a multi-touch event, is posted and ends the gesture.
	        if(1 == event.getPointerCount() && (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_MOVE == action)) {
	            switch (action) {
                case MotionEvent.ACTION_UP:
                    if(MotionEvent.ACTION_MOVE == touchThread.getLastAction())
                        touchThread.postEvent(event, panX, panY, scale);
                    resetGesture();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(null != downEvent) {
                        touchThread.postEvent(downEvent, panX, panY, scale);
                        downEvent = null;
                    }
                    touchThread.postEvent(event, panX, panY, scale);
                    break;
                }
	        } else {
	            touchThread.postEvent(event, panX, panY, scale);
	            resetGesture();	            
	        }
	    }
		// Both detectors see every event, annotating or not.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP) {
			if(null != velocityTracker)
			    onTouchUp();
			postToUi(new HideFlipContainerTask(this));
			// A scroll seen during this gesture is closed through onDoubleTap, which clears
			// scrolling and notifies the listener once the 100 ms guard allows.
			if(scrolling) 
				onDoubleTap();
		}
        return true;
    }
	protected final void startAnnotating(int topOffset, AnnotateListener listener) {
        // Keeps the screen on and starts a fresh dispatcher thread that delivers to the given
        // AnnotateListener, with topOffset handed to it.
        this.setKeepScreenOn(true);
        this.annotating = true;
        this.touchThread = new TouchEventDispatcher(topOffset);
        this.touchThread.setListener(listener);
        this.touchThread.start();
	}
	public final void setListener(TouchListener listener) {
	    this.listener = listener;
	}
	protected final void stopAnnotating() {
        this.setKeepScreenOn(false);
        this.annotating = false;
        // annotating is cleared first so onTouchEvent stops posting; a stop is requested only from
        // a live thread, and the reference is dropped either way.
        if(null != this.touchThread && this.touchThread.isAlive())
            this.touchThread.requestStop();
        this.touchThread = null;
	}
	protected final void disableTouch() {
		this.touchEnabled = false;
	}
    protected final boolean isAnnotating() {
        return annotating;
    }
}
