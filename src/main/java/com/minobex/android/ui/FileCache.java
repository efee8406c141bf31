/*
 * Tracks cached files in a map with a companion key list and can delete them all; a shared
 * instance is available through getInstance.
 */
package com.minobex.android.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileCache {
	private Map entries = null;
	private ArrayList keys = null;

	// make it a singleton
	private static FileCache instance = null;

	public FileCache() {
		if (this.entries == null) {
			initCollections();
		} else {
			clear();
			initCollections();
		}
	}

	public static FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	private void initCollections() {
		this.entries = new ConcurrentHashMap();
		this.keys = new ArrayList();
	}

	public final void clear() {
		if (this.entries != null) {
			synchronized (this.entries) {
				// Deletes every file in the map from storage before emptying both collections,
				// holding the map's lock the whole time.
				Iterator iterator = this.entries.values().iterator();
				while (iterator.hasNext()) {
					((File) iterator.next()).delete();
				}

				this.entries.clear();
				this.keys.clear();
			}
		}
	}
}
