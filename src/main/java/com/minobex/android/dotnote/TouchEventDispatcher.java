/*
 * Hands touch events from the UI thread to a worker thread through a queue guarded by its own
 * monitor. postEvent adds an event and notifies. run waits when the queue is empty, takes one
 * event, and forwards down and move actions as points and any other action as the end of a stroke.
 * requestStop sets the volatile flag and wakes the worker so it can exit.
 */
package com.minobex.android.dotnote;

import android.view.MotionEvent;

import com.minobex.util.AppLog;

import java.util.LinkedList;
import java.util.Queue;

public class TouchEventDispatcher extends Thread {

    private AnnotateListener listener;
    private Queue<AnnotatePushData> eventQueue;
    private volatile boolean stopped;
    private int lastActionType;
    int topOffset;

    public TouchEventDispatcher(int topOffset) {
        this.eventQueue = new LinkedList();
        this.lastActionType = -1;
        this.stopped = false;
        this.topOffset = topOffset;
    }

    public final int getLastAction() {
        return this.lastActionType;
    }

    public final void postEvent(MotionEvent event, float marginX, float marginY, float scale) {
        synchronized (eventQueue) {
            // Updated when an event is posted, so getLastAction returns the newest posted action
            // even before the worker handles it.
            this.lastActionType = event.getAction();
            this.eventQueue.add(new AnnotatePushData(this, event, marginX, marginY, scale));
            this.eventQueue.notify();
        }
    }

    public final void setListener(AnnotateListener listener) {
        this.listener = listener;
    }

    public final void requestStop() {
        AppLog.logWtfWithClass(this.getClass(), "stopThread");
        this.stopped = true;
        synchronized (eventQueue) {
            // Notifying under the same lock wakes a worker blocked in wait, so it can see the
            // flag.
            this.eventQueue.notify();
        }
    }

    @Override
    public void run() {
        try {
            DotNoteManager.setTraceEnabled(TouchEventDispatcher.class.getName(), true);
            while (!this.stopped) {
                try {
                    AnnotatePushData item;
                    synchronized (this.eventQueue) {
                        if (this.eventQueue.isEmpty() && !this.stopped) {
                            this.eventQueue.wait();
                        }

                        // Events still queued at stop are dropped.
                        if (this.stopped) {
                            break;
                        }

                        // Polled under the lock, as postEvent adds under it.
                        item = this.eventQueue.poll();
                    }

                    // With no listener, polled events are discarded and the loop goes on.
                    if (this.listener != null) {
                        if (!this.stopped) {
                            switch (item.action) {
                                // Down and move add a point; every other action ends the stroke
                                // via onDone.
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                    this.listener.onPointMoved(item.x, item.y);
                                    continue;
                                default:
                                    this.listener.onDone();
                                    break;
                            }
                            continue;
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            DotNoteManager.setTraceEnabled(TouchEventDispatcher.class.getName(), false);

        }

    }
}
