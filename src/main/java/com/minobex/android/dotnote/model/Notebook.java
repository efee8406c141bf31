package com.minobex.android.dotnote.model;

import android.text.TextUtils;

import com.minobex.android.dao.Row;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public final class Notebook implements Row {

	public int id;
	public int ownerId;
	public int templateId;
	public int paperSize;
	public int colorMode;
	public int layout;
	public String filePath;
	public String fileName;
	public int pageCount;
	public long startTime;
	public long endTime;
	public String title;
	public String description;
	public String revision;
	public String author;
	public String appName;
	public String createdBy;
	public int versionMajor;
	public int versionMinor;
	public NotebookStatus status;
	public Date modifiedDate;

	private HashMap pages = null;

	/**
	 * Null notebook gives false; a null appName throws NullPointerException.
	 */
	public static boolean isDotMaker(final Notebook notebook) {
		return notebook == null ? false : notebook.appName.equalsIgnoreCase("DOTmaker");
	}

	/**
	 * Keys are boxed Long, so lookups must pass a long, not an int.
	 */
	public final DocumentPage getPage(final long pageAddress) {
		return pages != null && pages.containsKey(pageAddress) ? (DocumentPage) pages.get(pageAddress) : null;
	}

	/**
	 * Falls back to title only when fileName is null or empty.
	 */
	public final String getName() {
		return TextUtils.isEmpty(this.fileName) ? this.title : this.fileName.replace(".sym", "");
	}

	/**
	 * Empty or null names are ignored so an existing name is never cleared.
	 */
	public final void setFileName(final String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			this.fileName = fileName;
		}
	}

	/**
	 * First page stored for an address wins; later calls with the same address are dropped.
	 */
	public final void putPage(final long address, final DocumentPage newPage) {
		if (pages == null) {
			pages = new HashMap();
		}
		if (!pages.containsKey(address)) {
			pages.put(address, newPage);
		}
	}

	/**
	 * Returns null, not an empty collection, until a page has been put; the view is live over the
	 * map.
	 */
	public final Collection getPages() {
		return pages == null ? null : pages.values();
	}

	/**
	 * Inclusive on both ends, comparing the address against startTime and endTime.
	 */
	public final boolean isWithin(final long pageAddress) {
		return pageAddress >= this.startTime && pageAddress <= this.endTime;
	}

	/**
	 * Addresses at or above this threshold count as the new format.
	 */
	public final boolean isNewFormat() {
		return this.startTime >= 1884562930008064L;
	}

	/**
	 * Matches only the fixed start/end address pairs listed below; this != null is always true,
	 * and a null appName throws.
	 */
	public final boolean isKnownDotnote() {
		return this != null
				&& this.appName.equalsIgnoreCase("DOTnote")
				&& ((this.startTime == 1302921278931036L && this.endTime == 1302921278935079L)
						|| (this.startTime == 1883466337767452L && this.endTime == 1883466337771551L)
						|| (this.startTime == 1302921278926940L && this.endTime == 1302921278931007L)
						|| (this.startTime == 1302921278918748L && this.endTime == 1302921278926883L)
						|| (this.startTime == 1688849877045275L && this.endTime == 1688849877057590L) || (this.startTime == 1688849877160012L && this.endTime == 1688849877164120L));
	}

}
