package com.minobex.android.ui;

import android.graphics.Bitmap;

/**
 * Worker that takes requests from the queue in order and fills the memory cache.
 */
final class ImageLoadThread extends Thread {

	final ImageLoader loader;
	private boolean cancelled = false;

	ImageLoadThread(ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		try {
			ImageLoadRequest r = null;
			while (!cancelled) {
				synchronized (this.loader.requestQueue.queue) {
					if (this.loader.requestQueue.queue.isEmpty()) {
						// Waits only when the queue is empty. A notifyAll from displayImage wakes
						// it, and an interrupt ends the thread.
						this.loader.requestQueue.queue.wait();
					}

					if (cancelled) {
						break;
					}

					// intentionally use peek() here - we remove this request
					// only AFTER it has been fully loaded
					r = (ImageLoadRequest) this.loader.requestQueue.queue.peek();
				}// synch

				Bitmap bmp = r.loadBitmap(this.loader.context);
				if (bmp != null && this.loader.memoryCache != null) {
					// Evicts down to below the capacity, as displayImage adds without evicting;
					// the oldest bitmap is dropped, not recycled, as it may still be on screen.
					while (this.loader.memoryCache.size() >= this.loader.cacheCapacity) {
						// cache is full, evict the oldest entry
						this.loader.memoryCache.evictOldest();
					}
					this.loader.memoryCache.put(r.getKey(), bmp);

					if (this.loader.listener != null)
						this.loader.listener.onImageLoaded();
				}// if

				synchronized (this.loader.requestQueue.queue) {
					// remove the completed request if it is still queued
					if (this.loader.requestQueue.queue.contains(r)) {
						this.loader.requestQueue.queue.remove(r);
					}
				}

			}// while (!cancelled)

		} catch (InterruptedException e) {
			// allow thread to exit
		}
	}
}
