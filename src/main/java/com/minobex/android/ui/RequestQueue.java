/*
 * Wraps a first-in, first-out LinkedList of ImageLoadRequests that ImageLoader and ImageLoadThread
 * share and also use as their lock.
 */
package com.minobex.android.ui;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

final class RequestQueue {

	final ImageLoader loader;
	Queue queue;

	RequestQueue(ImageLoader loader) {
		this.loader = loader;
		this.queue = new LinkedList();
	};

	/**
	 * Scans the queue in order by position; displayImage calls it while holding the queue lock,
	 * which the loader thread also takes before removing a request.
	 */
	public final boolean hasPositionQueued(int parentPosition) {
		boolean found = false;

		Iterator iterator = this.queue.iterator();
		while (iterator.hasNext()) {
			ImageLoadRequest request = (ImageLoadRequest) iterator.next();
			if (request.getPosition() == parentPosition) {
				found = true;
				break;
			}
		}

		return found;
	}

}
