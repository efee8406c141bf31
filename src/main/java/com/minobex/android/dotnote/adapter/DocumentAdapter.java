/*
 * Supplies ink pages to a PageSource from a page list, plus a pair of lists that map each page
 * index to its PenDocument renderer. When a page is loaded or given a handle, its Notebook is
 * looked up by page address through DocumentInfoDao and kept in a per-index cache that getNoteBook
 * reads. Page images come from DocumentImageDao, keyed by notebook and page address. setData swaps
 * in new lists and marks the data as loaded, and release drops every reference.
 */
package com.minobex.android.dotnote.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.minobex.android.dotnote.database.DocumentImageDao;
import com.minobex.android.dotnote.database.DocumentInfoDao;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.OutBoxThumbnail;
import com.minobex.document.PenDocument;
import com.minobex.document.ink.Page;

import java.util.ArrayList;

public final class DocumentAdapter extends PageSource {

	private DocumentInfoDao notebookDao = null;
	private DocumentImageDao imageDao = null;

	private OutBoxThumbnail outboxFile = null;
	private ArrayList documents = null;
	private ArrayList pages = null;
	private ArrayList indexMap = null;
	private SparseArray pageCache = null;

	private boolean loaded = false;
	private boolean busy = false;

	public DocumentAdapter(Context context, OutBoxThumbnail file, ArrayList pageList) {

		super(context);
		notebookDao = new DocumentInfoDao(context);
		imageDao = new DocumentImageDao(context);
		outboxFile = file;
		pages = pageList;
		documents = new ArrayList();
		indexMap = new ArrayList();
	}

	/**
	 * A null notebook is not stored, so the index keeps whatever notebook was cached for it
	 * before.
	 */
	private void cachePage(int pageIndex, Notebook notebook) {
		if (notebook == null)
			return;
		if (pageCache == null)
			pageCache = new SparseArray();
		if (pageCache.indexOfKey(pageIndex) >= 0) {
			pageCache.remove(pageIndex);
		}
		pageCache.put(pageIndex, notebook);
	}

	private Object getRawItem(int index) {
		return (pages == null) ? null : pages.get(index);
	}

	@Override
	public final int getPageCount() {
		return (pages == null) ? 0 : pages.size();
	}

	@Override
	public final DocumentImage createPageHandle(Notebook notebook, int index) {
		if (notebook == null || index < 0) {
			return null;
		}
		return imageDao.queryByDocumentAndAddress(notebook, getPageId(index));
	}

	@Override
	public final String getPageLabel(int index) {
		// Labels are one-based: index 0 of five pages gives "[1/5]".
		return String.format("[%d/%d]", index + 1, getPageCount());
	}

	public final void setData(ArrayList pageList, ArrayList documentList, ArrayList indexList) {
		try {

			pages = pageList;
			documents = documentList;
			indexMap = indexList;
			loaded = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final boolean setPageHandle(int index, DocumentImage handle) {
		Notebook notebook = notebookDao.queryByAddress(getPageId(index));
		cachePage(index, notebook);
		boolean retval = super.setPageHandle(index, handle);
		return retval;
	}

	@Override
	public final Notebook getNoteBook(int index) {
		Notebook retval = null;
		if (pageCache == null) {
			return null;
		}
		if (pageCache.indexOfKey(index) < 0) {
			// Not cached for this index: look for a cached notebook containing the page.
			for (int i = 0; i < pageCache.size(); i++) {
				Notebook cached = (Notebook) pageCache.valueAt(i);
				// isWithin is asked about this index's page address, so a page with no cache entry
				// can borrow the notebook cached for another page; SparseArray walks keys in
				// ascending order, so the lowest matching index wins.
				if (cached.isWithin(getPageId(index))) {
					return cached;
				}
			}
		} else {
			retval = (Notebook) pageCache.get(index);
		}

		return retval;
	}

	@Override
	public final void release() {
		notebookDao = null;
		imageDao = null;
		outboxFile = null;

		if (documents != null)
			documents.clear();
		documents = null;

		if (indexMap != null)
			indexMap.clear();
		indexMap = null;

		// clear() empties the very lists passed to the constructor or setData, so any caller still
		// holding them sees them emptied too.
		if (pages != null)
			pages.clear();
		pages = null;
		if (pageCache != null)
			pageCache.clear();
		pageCache = null;
	}

	@Override
	public final Page getDocument(int index) {
		return (Page) getRawItem(index);
	}

	@Override
	public final PenDocument getRenderer(int index) {
		int refId = -1;
		// indexMap holds, for each page index, a position in documents; for example indexMap [0,
		// 0, 1] sends page 2 to documents.get(1). A negative index, an empty documents list or an
		// index past the end of indexMap gives null.
		if ((index < 0) || (documents.size() <= 0) || (indexMap.size() <= index))
			return null;

		refId = (Integer) indexMap.get(index);

		return (PenDocument) documents.get(refId);
	}

	public final boolean hasPage(int index) {
		return (index >= 0) && (index < getPageCount());
	}

	public final boolean isDataLoaded() {
		return loaded;
	}

	public final boolean isBusy() {
		return busy;
	}

	@Override
	public final long getPageId(int index) {
		Page doc = (Page) getRawItem(index);
		// A null page list or a null entry yields address 0.
		return (doc == null) ? 0 : doc.getPageAddress();
	}

	public final void reload() throws Exception {
		// Only the page list is rebuilt, from the outbox file path; documents and indexMap stay as
		// they were, and outboxFile must still be set, so this cannot follow release.
		pages = new OutBoxThumbnail().loadFile(outboxFile.filePath);
	}

	@Override
	public final boolean isTemporary(int index) {
		return false;
	}

	@Override
	public final boolean loadDocument(int index) {
		try {
			boolean retval = false;
			// Pages that already have a stroke list are treated as loaded without querying the
			// database.
			if (hasStrokeList(index)) {
				retval = true;
			} else {
				Notebook notebook = notebookDao.queryByAddress(getPageId(index));
				cachePage(index, notebook);
				retval = super.loadDocument(index);
			}

			return retval;
		} catch (Exception ex) {
			throw ex;
		}
	}

}
