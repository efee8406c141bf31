/*
 * Supplies preview bitmaps to ImageViews. displayImage serves a hit from the memory cache and
 * builds sources that need no rendering on the calling thread. Otherwise it shows a placeholder
 * and queues a request for the ImageLoadThread. That thread shares requestQueue, memoryCache,
 * cacheCapacity, context and listener with this class. It removes each request only after loading
 * it and calls onImageLoaded so the caller can refresh its views.
 */
package com.minobex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.SparseArray;
import android.widget.ImageView;

import com.minobex.android.R;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.model.Previewable;

import java.io.File;

public final class ImageLoader {

	BitmapCache memoryCache = null;
	/**
	 * Before adding, the loader thread evicts the oldest entries until the cache is below this
	 * count; the constructor sets it to 30.
	 */
	int cacheCapacity = 20;

	private int placeholderResId = -1;
	private ImageLoadThread loaderThread = null;
	private SparseArray pendingViews;

	Context context;
	OnImageLoadedListener listener;
	private File cacheDir;

	/**
	 * Its queue is also the monitor that the loader thread waits on and that displayImage
	 * notifies.
	 */
	RequestQueue requestQueue = new RequestQueue(this);

	public ImageLoader(Context ctx, OnImageLoadedListener listener) {
		release();

		this.context = ctx;
		this.memoryCache = new BitmapCache();
		this.placeholderResId = R.drawable.box_logo;
		this.listener = listener;

		this.cacheCapacity = 30;
		// The thread is created here but started only by the first queued request in displayImage.
		loaderThread = new ImageLoadThread(this);
		loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread.setName(getClass().getSimpleName());

		// Find the dir to save cached images
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Uses external storage when it is mounted, otherwise the app's internal cache
			// directory.
			cacheDir = new File(AppPaths.cacheDir);
		} else {
			cacheDir = ctx.getCacheDir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Interrupts a running loader thread, which exits through InterruptedException when it next
	 * waits, and recycles every cached bitmap; afterwards the loader has neither cache nor thread.
	 */
	public final void release() {
		if (loaderThread != null && loaderThread.isAlive()) {
			loaderThread.interrupt();
		}
		loaderThread = null;

		if (memoryCache != null) {
			memoryCache.clear();
		}
		memoryCache = null;
	}

	public final synchronized void displayImage(int parentPosition,
			ImageView imageView, final Previewable source,
			boolean uncacheableOnly) {
		final String key = source.getPreviewPath();

		// Sources that need no rendering and are not cached are built synchronously and cached, so
		// the next call takes the memory path.
		if (!source.needsRender() && !memoryCache.contains(key)) {
			// uncacheable items, execute synchronously here
			Bitmap bitmap = source.createPreview(this.context);
			memoryCache.put(source.getPreviewPath(), bitmap);
			imageView.setImageBitmap(bitmap);
		} else if (memoryCache.contains(key)) {
			// the easy path - serve from memory
			imageView.setImageBitmap(memoryCache.get(key));
		} else {
			// not found in memory cache, request load (and maybe set a
			// placeholder)
			if (this.placeholderResId != -1) {
				imageView.setImageResource(placeholderResId);
			}

			// With uncacheableOnly set, a miss shows only the placeholder and nothing is queued.
			if (!uncacheableOnly) {
				// queue load on separate thread
				if (pendingViews == null) {
					pendingViews = new SparseArray();
				}
				synchronized (pendingViews) {
					// Keeps only the latest ImageView for each position, replacing any view bound
					// to it earlier.
					pendingViews.remove(parentPosition);
					pendingViews.put(parentPosition, imageView);
				}

				synchronized (requestQueue.queue) {
					// enqueue if not already present
					if (!requestQueue.hasPositionQueued(parentPosition)) {
						ImageLoadRequest r = new ImageLoadRequest(this,
								parentPosition, source);
						synchronized (requestQueue.queue) {
							requestQueue.queue.add(r);
							requestQueue.queue.notifyAll();// notify pending on
															// thread to handle
															// loading this
															// request
						}
					}
				}

				// Starting only from NEW avoids the IllegalThreadStateException that a second
				// start would throw.
				if (loaderThread.getState() == Thread.State.NEW) {
					// First request for bitmap, start thread
					loaderThread.start();
				}
			}
		}
	}

}
