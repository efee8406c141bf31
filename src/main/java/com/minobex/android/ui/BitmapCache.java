/*
 * Holds decoded bitmaps by string key and keeps their order of arrival so the oldest can be
 * evicted. A map of BitmapHolder wrappers stores the bitmaps, and a parallel key list records the
 * order. get, put, clearAll and evictOldest lock on the map object. A shared instance is available
 * through getInstance, and caches can also be built directly.
 */
package com.minobex.android.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BitmapCache {
	// make it a singleton
	private static BitmapCache instance = null;

	/**
	 * Raw map of key to BitmapHolder; it is also the lock object shared with the key list.
	 */
	private Map bitmaps = null;
	private ArrayList keys = null;// maintain a list of keys for eviction

	public BitmapCache() {
		if (this.bitmaps == null) {
			initMaps();
		} else {
			clear();
			initMaps();
		}
	}

	/**
	 * Creates the shared instance on the first call.
	 */
	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	private void initMaps() {
		this.bitmaps = new ConcurrentHashMap();
		this.keys = new ArrayList();
	}

	public final Bitmap get(String key) {
		BitmapHolder holder = null;
		Bitmap result = null;

		synchronized (this.bitmaps) {
			holder = (BitmapHolder) this.bitmaps.get(key);
			if (holder == null) {
				// do nothing and return
			} else {
				result = holder.getBitmap();
				// A bitmap recycled elsewhere is reported as missing, but its entry stays in the
				// map.
				if (result != null && result.isRecycled()) {
					result = null;
				}
			}
		}

		return result;
	}

	public final void put(String key, Bitmap bmp) {
		// Empty or null keys are ignored, and an existing key is kept, so a second put with the
		// same key does not replace the bitmap.
		if (!TextUtils.isEmpty(key)) {
			BitmapHolder holder = new BitmapHolder(bmp);

			synchronized (this.bitmaps) {
				if (!this.bitmaps.containsKey(key)) {
					this.keys.add(key);
					this.bitmaps.put(key, holder);
				}
			}
		}
	}

	public final void clearAll(boolean gc) {
		if (this.bitmaps != null) {
			synchronized (this.bitmaps) {
				Iterator iterator = this.bitmaps.values().iterator();
				while (iterator.hasNext()) {
					BitmapHolder holder = (BitmapHolder) iterator.next();
					// Every cached bitmap is recycled here, so callers must stop drawing any
					// bitmap obtained from this cache.
					holder.recycle();
				}

				this.bitmaps.clear();
				this.keys.clear();
				if (gc)
					System.gc();
			}
		}
	}

	public final BitmapHolder evictOldest() {
		BitmapHolder holder = null;
		String key = null;

		// Removes the first key added and returns its holder without recycling it, or returns null
		// when the cache is empty.
		if (this.keys != null && this.keys.size() > 0) {
			synchronized (this.bitmaps) {
				key = (String) this.keys.get(0);
				this.keys.remove(0);

				holder = (BitmapHolder) this.bitmaps.get(key);
				this.bitmaps.remove(key);
			}
		}

		return holder;
	}

	public final boolean contains(String key) {
		return this.bitmaps == null ? false : this.bitmaps.containsKey(key);
	}

	public final void clear() {
		clearAll(true);
	}

	public final int size() {
		return this.bitmaps == null ? 0 : this.bitmaps.size();
	}

}
