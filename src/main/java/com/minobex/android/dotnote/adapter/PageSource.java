/*
 * Base for page sources that keep, for each list position, a page's stroke list and a
 * DocumentImage handle in two sparse arrays. loadDocument returns at once if strokes are already
 * cached. Otherwise it gets the Page from the subclass's getDocument and, like putPage, caches its
 * strokes and then creates a handle through createPageHandle when the position's notebook allows
 * it. release and clearAll both drop the caches and clear the shared FileCache, but only release
 * also drops the FileCache reference.
 */
package com.minobex.android.dotnote.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.ui.FileCache;
import com.minobex.document.PenDocument;
import com.minobex.document.ink.Page;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PageSource
{
	protected Context context;

	private SparseArray strokeLists;

	private FileCache cacheHelper;

	private SparseArray pageHandles;

	/**
	 * Pen colours are read from PreferenceStore once, at construction.
	 */
	private HashMap penColors;

	
	public PageSource(Context context)
	{
		this.strokeLists = new SparseArray();
		this.cacheHelper = null;
		this.pageHandles = new SparseArray();
		this.context = context;

		this.cacheHelper = FileCache.getInstance();
		PreferenceStore store = PreferenceStore.getInstance(context);
		this.penColors = store.getPenColors();
	}

	private void putStrokeList(int position, ArrayList strokes)
	{
		// A null list is ignored and leaves any earlier entry; otherwise the entry for the
		// position is replaced.
		if (strokes != null) {
			if (this.strokeLists == null) {
				this.strokeLists = new SparseArray();
			}
			if (this.strokeLists.indexOfKey(position) >= 0) {
				this.strokeLists.remove(position);
			}
			this.strokeLists.put(position, strokes);
		}
	}

	/**
	 * Same replace rule as putStrokeList; a null handle leaves any earlier handle in place.
	 */
	private void putPageHandle(int position, DocumentImage pageHandle)
	{
		if (pageHandle != null) {
			if (this.pageHandles == null) {
				this.pageHandles = new SparseArray();
			}
			if (this.pageHandles.indexOfKey(position) >= 0) {
				this.pageHandles.remove(position);
			}
			this.pageHandles.put(position, pageHandle);
		}
	}

	public abstract String getPageLabel(int position);

	public abstract int getPageCount();

	public abstract DocumentImage createPageHandle(Notebook notebook, int position);
	
	public void putPage(int position, Page page)
	{
		// Caches are updated only when both the page and its stroke list are non-null.
		if (page != null) {
			ArrayList strokes = page.getAllStrokes();
			if (strokes != null) {
				putStrokeList(position, strokes);
				Notebook notebook = getNoteBook(position);
				// This reduces to: a notebook is present, and it is either not a DotMaker notebook
				// or the page is not temporary. A temporary page in a DotMaker notebook gets no
				// handle, and any earlier handle stays.
				boolean createHandle = (notebook != null) && (!Notebook.isDotMaker(notebook) || (Notebook.isDotMaker(notebook) && !isTemporary(position)));
				putPageHandle(position, createHandle ? createPageHandle(notebook, position) : null);
			}
		}
	}

	/**
	 * Stores a non-null handle and reports true; null gives false and leaves the cache unchanged.
	 */
	public boolean setPageHandle(int position,DocumentImage handle)
	{
		boolean bSuccess = false;
		if (handle == null) {
			bSuccess = false;
		} else {
			putPageHandle(position, handle);
			bSuccess = true;
		}
		return bSuccess;
	}
	
	public abstract Notebook getNoteBook(int position);

	public final boolean hasStrokeList(int position)
	{
		return (this.strokeLists != null) && (this.strokeLists.indexOfKey(position) >= 0);
	}
	
	public final DocumentImage getPageHandle(int position)
	{
		return (this.pageHandles != null) && (this.pageHandles.indexOfKey(position) >= 0) ? (DocumentImage)this.pageHandles.get(position) : null;
	}


	public abstract long getPageId(int position);

	public abstract Page getDocument(int position);

	public abstract PenDocument getRenderer(int position);

	public boolean loadDocument(int position)
	{
		boolean bSuccess = false;

		// A cached stroke list counts as loaded, so a handle missing for that position is not
		// looked up again here.
		if (hasStrokeList(position)) {
			bSuccess = true;
		} else {
			Page document = getDocument(position);
			
			if (document != null) {
				ArrayList strokes = document.getAllStrokes();
				if (strokes != null) {
					putStrokeList(position, strokes);
					Notebook notebook = getNoteBook(position);
					boolean createHandle = (notebook != null) && (!Notebook.isDotMaker(notebook) || (Notebook.isDotMaker(notebook) && !isTemporary(position)));
					putPageHandle(position, createHandle ? createPageHandle(notebook, position) : null);
					// Success depends only on the strokes; a handle lookup that gives null still
					// returns true.
					bSuccess = true;
				}
			}
		}
		return bSuccess;
	}
	
	public void release()
	{
		if (this.strokeLists != null) {
			this.strokeLists.clear();
		}
		this.strokeLists = null;
		if (this.pageHandles != null) {
			this.pageHandles.clear();
		}
		this.pageHandles = null;
		if (this.cacheHelper != null) {
			this.cacheHelper.clear();
		}
		this.cacheHelper = null;
	}

	/**
	 * Unlike release, keeps the FileCache reference. Both arrays are rebuilt by the next put, and
	 * the lookups treat them as empty until then.
	 */
	public final void clearAll()
	{
		if (this.strokeLists != null) {
			this.strokeLists.clear();
		}
		this.strokeLists = null;
		if (this.pageHandles != null) {
			this.pageHandles.clear();
		}
		this.pageHandles = null;
		if (this.cacheHelper != null) {
			this.cacheHelper.clear();
		}
	}
	
	
	public abstract boolean isTemporary(int position);
}
