/*
 * Holds one notebook record: address range, page size, margins, file identity, type and status. It
 * also keeps a map of DocumentPage objects keyed by page address, created on the first putPage.
 * Further checks classify the notebook by its type text and address range.
 */
package com.minobex.android.dotnote.model;

import android.text.TextUtils;

import com.minobex.android.dao.Row;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public final class Notebook implements Row {

	public int id;
	public int contentId;
	public int pageHeight;
	public int pageCount;
	public int printMarginX;
	public int printMarginY;
	public String fileGuid;
	public String fileName;
	public int pageWidth;
	public long startAddress64;
	public long stopAddress64;
	public String title;
	public String version;
	public String stopAddress;
	public String licenseAddress;
	public String type;
	public String startAddress;
	public int startOffset;
	public int stopOffset;
	public NotebookStatus status;
	public Date createDate;

	/**
	 * Keys are Long values boxed from the long addresses passed to putPage and getPage, so both
	 * sides match.
	 */
	private HashMap pages = null;

	/**
	 * Null notebook gives false; a null type throws NullPointerException.
	 */
	public static boolean isDotMaker(final Notebook notebook) {
		// Case is ignored, so "dotmaker" also matches.
		return notebook == null ? false : notebook.type.equalsIgnoreCase("DOTmaker");
	}

	public final DocumentPage getPage(final long pageAddress) {
		// Returns null both before any page is stored and for an unknown address.
		return pages != null && pages.containsKey(pageAddress) ? (DocumentPage) pages.get(pageAddress) : null;
	}

	public final String getName() {
		// Gives the file name with every ".sym" removed, so "diary.sym" gives "diary"; the title
		// is used only when the file name is null or empty.
		return TextUtils.isEmpty(this.fileName) ? this.title : this.fileName.replace(".sym", "");
	}

	public final void setFileName(final String fileName) {
		// A null or empty name leaves the current file name in place.
		if (!TextUtils.isEmpty(fileName)) {
			this.fileName = fileName;
		}
	}

	public final void putPage(final long address, final DocumentPage newPage) {
		if (pages == null) {
			pages = new HashMap();
		}
		// The first page stored for an address is kept, and later puts for it are ignored.
		if (!pages.containsKey(address)) {
			pages.put(address, newPage);
		}
	}

	public final Collection getPages() {
		// Returns a live view of the map's values, or null before the first putPage.
		return pages == null ? null : pages.values();
	}

	/**
	 * Inclusive on both ends, comparing the address against startAddress64 and stopAddress64.
	 */
	public final boolean isWithin(final long pageAddress) {
		return pageAddress >= this.startAddress64 && pageAddress <= this.stopAddress64;
	}

	public final boolean isNewFormat() {
		// A start address at or above this fixed threshold counts as the new format.
		return this.startAddress64 >= 1884562930008064L;
	}

	/**
	 * Matches only the fixed start/end address pairs listed below; this != null is always true,
	 * and a null type throws.
	 */
	public final boolean isKnownDotnote() {
		return this != null
				&& this.type.equalsIgnoreCase("DOTnote")
				&& ((this.startAddress64 == 1302921278931036L && this.stopAddress64 == 1302921278935079L)
						|| (this.startAddress64 == 1883466337767452L && this.stopAddress64 == 1883466337771551L)
						|| (this.startAddress64 == 1302921278926940L && this.stopAddress64 == 1302921278931007L)
						|| (this.startAddress64 == 1302921278918748L && this.stopAddress64 == 1302921278926883L)
						|| (this.startAddress64 == 1688849877045275L && this.stopAddress64 == 1688849877057590L) || (this.startAddress64 == 1688849877160012L && this.stopAddress64 == 1688849877164120L));
	}

}
