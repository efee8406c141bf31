/*
 * Delivers queued pen events to the StreamManager's listener on its own thread, one event per loop
 * turn. The manager calls enqueue as callbacks arrive. run waits on the queue monitor while the
 * queue is empty or no listener is set, and a new event or wakeUp notifies it. Before a listener
 * is installed, prepareQueue drops stale leading events and prepends session and page events.
 * attach must come before start, since run and enqueue read manager.listener.
 */
package com.minobex.android.bluetooth;

import com.minobex.pen.callback.StreamCallback;

import java.util.LinkedList;

final class DispatchThread extends Thread {

	/**
	 * The StreamManager constructor passes itself as both owner and manager; owner supplies paused
	 * and sessionId, and manager supplies the listener and readyToStart.
	 */
	final StreamManager owner;

	private StreamManager manager = null;
	private LinkedList queue = new LinkedList();
	private boolean stopRequested = false;

	DispatchThread(StreamManager owner) {
		this.owner = owner;
	}

	/**
	 * Sets the stop flag under the lock and notifies, so a waiting run wakes and exits, then
	 * joins; any exception, including interruption, is swallowed.
	 */
	public final void shutdown() {
		try {
			synchronized (queue) {
				stopRequested = true;
				queue.notify();
			}
			super.join();
		} catch (Exception e) {
		}
	}

	public final void attach(StreamManager manager) {
		setName(getClass().getSimpleName());
		this.manager = manager;
	}

	public final boolean enqueue(StreamEvent event) {
		boolean success = true;
		
		synchronized (queue) {
			if (owner.paused) {
				return success;
			}

			// A type-18 event that arrives with no listener and fewer than two queued events
			// empties the queue instead of being added; e.g. one pending event plus such an event
			// leaves nothing.
			if ((event.getType() == 18) 
					&& (manager.listener == null)
					&& (queue.size() < 2)) {
				queue.clear();
			} else {
				if (queue.add(event)) {
					queue.notify();
				} else {
					success = false;
				}
			}
		}

		return success;

	}

	/**
	 * Discards leading type-4 and type-18 events; returns true if that empties the queue,
	 * otherwise puts the first other event back at the head and returns false.
	 */
	public final boolean drainQueue() {
		synchronized (queue) {
			StreamEvent next = (StreamEvent) queue.poll();
			while (next != null) {
				if (next.getType() == 4) {

				} else if (next.getType() == 18) {

				} else {
					break;
				}
				next = (StreamEvent) queue.poll();
			}

			if (next != null) {
				queue.addFirst(next);
				return false;
			} else {
				return true;
			}
		}
	}

	public final boolean prepareQueue() {
		synchronized (queue) {
			if (queue.isEmpty()) {
				return false;
			}
			StreamEvent next = (StreamEvent) queue.poll();
			while (next != null) {
				if ((next.getType() == 4) || (next.getType() == 18)) {
					next = (StreamEvent) queue.poll();
				} else {
					break;
				}
			}
			if (next != null) {
				queue.addFirst(next);
				if (next.getType() == 2) {
					return (queue.size() > 2) ? true : false;
				} else if (owner.sessionId == 0) {
					queue.clear();
					return false;
				} else if (next.getType() == 17) {
					queue.addFirst(new SessionEvent(owner, (short) 0, System.currentTimeMillis(), owner.sessionId));
					return (queue.size() > 2) ? true : false;
				} else if (next.getType() == 3) {
					// A leading type-3 event is cast to CoordEvent; pushing the PageEvent and then
					// a SessionEvent in front gives the order session, page, coordinate.
					CoordEvent coordEvent = (CoordEvent) next;
					queue.addFirst(new PageEvent(owner, coordEvent.getPageId()));
					queue.addFirst(new SessionEvent(owner, (short) 0, System.currentTimeMillis(), owner.sessionId));

					return true;
				} else {
					return false;
				}
			}
		}

		return false;
	}

	public final void wakeUp() {
		synchronized (queue) {
			if (!queue.isEmpty()) {
				queue.notify();
			}
		}
	}

	@Override
	public final void run() {
		while (!stopRequested) {
			StreamEvent next = null;
			StreamCallback listener = null;
			// Sleeps until notified while there is nothing to deliver or no listener; the check is
			// repeated under the lock before waiting and before polling.
			if (queue.isEmpty() || (manager.listener == null)) {
				synchronized (queue) {
					try {
						if (!stopRequested && (queue.isEmpty() || (manager.listener == null))) {
							queue.wait();
						}
					} catch (InterruptedException ex) {
					}
					continue;
				}
			} else {
				// pull the next object safely
				synchronized (queue) {
					listener = manager.listener;
					if (listener != null) {
						if (!queue.isEmpty()) {
							next = (StreamEvent) queue.poll();
						}
					}
				}
			}

			// call the listener outside synchronization lock
			if (next != null) {
				next.dispatch(listener);
				if (next.getType() == 18) {
					manager.readyToStart = true;
				}
			}
		}
	}
}
