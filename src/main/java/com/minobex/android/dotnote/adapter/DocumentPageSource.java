/*
 * Supplies the pages of a list of PageData items to the stroke and handle caching in its base
 * class. getDocument loads each item's file into a Page and caches it by position. getPageId
 * caches the item's pageAddress64, which also keys the notebook page lookup for labels and the DAO
 * thumbnail lookup. The same stored notebook is returned for every position. release empties every
 * cache and the item list before clearing the base class state.
 */
package com.minobex.android.dotnote.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.minobex.android.dotnote.database.DocumentImageDao;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.model.DocumentPage;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PageType;
import com.minobex.document.PenDocument;
import com.minobex.document.DocumentLoader;
import com.minobex.document.ink.Page;

import java.io.File;
import java.util.ArrayList;

public final class DocumentPageSource extends PageSource
{
	private Notebook noteBook = null;

	private ArrayList documents = null;

	private SparseArray documentCache = null;

	private SparseArray idCache = null;

	private DocumentImageDao imageDao = null;

	
	public DocumentPageSource(Context context, Notebook noteBook, ArrayList documentItems)
	{
		super(context);

		this.noteBook = noteBook;
		this.documents = documentItems;
		this.imageDao = new DocumentImageDao(context);
	}

	public final int getPageCount()
	{
		return this.documents == null ? 0 : this.documents.size();
	}

	/**
	 * Looks up the stored thumbnail by the item's pageAddress64; out-of-range positions give null.
	 */
	public final DocumentImage createPageHandle(Notebook noteBook, int position)
	{
		PageData documentItem = getDocumentItem(position);
		// Uses the notebook argument rather than the stored field for the query.
		return documentItem == null ? null : this.imageDao.queryByDocumentAndAddress(noteBook, documentItem.pageAddress64);
	}

	public final String getPageLabel(int position)
	{
		String sLabel = "";
		
		// With a notebook, a position past the last item, or a page the notebook does not return,
		// leaves the label empty.
		if (this.noteBook == null) {
			// Without a notebook the label is a one-based counter; for example, position 2 of 5
			// items gives "[3/5]".
			sLabel = String.format("[%d/%d]", position + 1, getPageCount());
		}
		else if (getPageCount() - 1 >= position) {
			DocumentPage page = this.noteBook.getPage(getPageId(position));
			if (page != null) {
				// Label uses the notebook page's displayNumber field, as "[P%d]".
				sLabel = String.format("[P%d]", page.displayNumber);
			}
		}

		return sLabel;
	}

	/**
	 * The first page cached for a position is kept; later ones only update stroke lists and
	 * handles.
	 */
	public final void putPage(int position, Page page)
	{
		if (this.documentCache == null) {
			this.documentCache = new SparseArray();
		}
		if (this.documentCache.indexOfKey(position) < 0) {
			this.documentCache.put(position, page);
		}
		super.putPage(position, page);
	}
	
	public final Notebook getNoteBook(int position)
	{
		return this.noteBook;
	}

	public final void release()
	{
		if (this.documentCache != null) {
			this.documentCache.clear();
		}
		this.documentCache = null;
		if (this.documents != null) {
			// The list is the one passed to the constructor, stored without copying, so this
			// empties the caller's list too.
			this.documents.clear();
		}
		this.documents = null;
		if (this.idCache != null) {
			this.idCache.clear();
		}
		this.idCache = null;
		this.imageDao = null;

		super.release();
	}

	public final Page getDocument(int position)
	{
		Page document = null;

		if (this.documentCache == null) {
			this.documentCache = new SparseArray();
		}
		// Only successful loads are cached, so an unreadable or unloadable file gives null and is
		// tried again on the next call.
		if (this.documentCache.indexOfKey(position) >= 0) {
			document = (Page)this.documentCache.get(position);
		}
		else {
			// getItemObject throws for positions past the end of the list.
			PageData documentItem = (PageData)getItemObject(position);

			if (documentItem == null) {
				document = null;
			} else {
				File pageFile = new File(documentItem.filePath);
				if (pageFile.canRead()) {
					DocumentLoader docViewer = new DocumentLoader();
					if (docViewer.load(documentItem.filePath)) {
						// The DocumentLoader object itself is cached and returned as the Page.
						this.documentCache.put(position, docViewer);
						document = docViewer;
					}
				}
			}
		}
		return document;
	}
	
	public final PenDocument getRenderer(int position)
	{
		return null;
	}

	/**
	 * Caches the pageAddress64 per position; throws when the item is null, unlike getDocumentItem.
	 */
	public final long getPageId(int position)
	{
		long id = 0L;

		if (this.idCache == null) {
			this.idCache = new SparseArray();
		}
		if (this.idCache.indexOfKey(position) >= 0) {
			id = ((Long)this.idCache.get(position)).longValue();
		} else {
			PageData documentItem = (PageData)getItemObject(position);
			this.idCache.put(position, Long.valueOf(documentItem.pageAddress64));
			id = documentItem.pageAddress64;
		}
		return id;
	}
	
	public final Object getItemObject(int position)
	{
		// Unlike getDocumentItem, an index past the end throws rather than giving null.
		return this.documents == null ? null : this.documents.get(position);
	}
	
	public final PageData getDocumentItem(int position)
	{
		return (this.documents != null) && (this.documents.size() > position) ? (PageData)this.documents.get(position) : null;
	}
	
	public final boolean hasItem(int position)
	{
		return (this.documents != null) && (this.documents.size() > position);
	}

	public final boolean isTemporary(int position)
	{
		// Reads the type directly, so it throws if the item is null.
		return ((PageData)getItemObject(position)).type == PageType.Temporary;
	}
}
