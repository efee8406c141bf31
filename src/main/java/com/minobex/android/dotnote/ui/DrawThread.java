package com.minobex.android.dotnote.ui;

import android.graphics.Canvas;

import com.minobex.android.dotnote.CrashReporter;
import com.minobex.util.AppLog;

/**
 * Consumer thread that waits on the view's drawingEvents queue and renders one event per loop pass
 * onto the surface holder's canvas.
 */
public final class DrawThread extends Thread {

	final PenStrokeSurfaceView view;
	private volatile boolean stopped = false;
	
	public DrawThread(PenStrokeSurfaceView view) {
		super();
		this.view = view;
	}
	
	/**
	 * Sets the stop flag before notifying so a thread woken from wait() sees it and returns at
	 * once.
	 */
	public final void stopThread() {
		AppLog.logWtfWithClass(getClass(), "stopThread");
		stopped = true;
		synchronized (view.drawingEvents) {
			view.drawingEvents.notify();
		}
	}

	@Override
	public final void run() {
		while (!stopped) {			
			Canvas canvas = null;
			try {
				synchronized (view.drawingEvents) {
					if (view.drawingEvents.isEmpty() && !stopped) {
						// Waits only when the queue is empty and no stop was asked; a notify from
						// stopThread also wakes it, hence the check that follows.
						view.drawingEvents.wait();
					}
					if (this.stopped)
						return;						
				}
				
				// Polled outside the lock, so the event may be gone by now; a null result just
				// restarts the loop.
				final DrawingMode mode = view.pollDrawingEvent();
				if (null == mode)
					continue;
				if (DrawingMode.OverlayDrawing == mode && !view.hasOverlayEvents())
					continue;
				
				// onPause and onStart are always paired through the finally, even when the
				// thread returns early or drawing throws.
				if (DrawingMode.ReDrawing == mode && null != view.listener) {
					try {
						view.listener.onPause();
						if (stopped)
							return;
						canvas = view.holder.lockCanvas();
						if (stopped)
							return;
						view.drawFrame(canvas, mode, stopped);
					} finally {
						view.listener.onStart();
					}
				} else {
					if (stopped)
						return;
					canvas = view.holder.lockCanvas();
					if (stopped)
						return;
					view.drawFrame(canvas, mode, stopped);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CrashReporter.saveStackTrace(e);
				// an unexpected error ends the drawing thread
				return;
			} finally {
				// Every canvas locked in this pass is unlocked and posted here, including on early
				// return or exception.
				if (null != canvas)
					view.holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
