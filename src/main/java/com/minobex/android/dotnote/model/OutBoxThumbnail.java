/*
 * Describes one out-box entry and produces its thumbnail, reusing a cached PNG in the cache
 * directory while that PNG is newer than the entry's dates. createPreview asks needsRender first.
 * On a miss it loads the entry's pages, through the manager's Dnt loader for .dnt paths or through
 * loadFile for .tgc and .pgc paths, renders the first page at 110 by 110 and saves it to
 * getPreviewPath. The static loadOutBox flattens the pages of a loaded Dnt and can also collect
 * its documents, per-page document indices and audio. loadFile returns null once cancel has been
 * called.
 */
package com.minobex.android.dotnote.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.minobex.android.base.BitmapUtils;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.PageLoader;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.ui.ThumbnailRenderer;
import com.minobex.document.Dnt;
import com.minobex.document.PenDocument;
import com.minobex.document.DocumentSource;
import com.minobex.document.ink.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public final class OutBoxThumbnail implements Row, Previewable {

	public long firstPageAddress64;
	public int id;

	public String fileName;
    public String filePath;
    public int status;
    public long fileSize;
    public int pageCount;
    public String penSerial;
    public long penSerial64;
    public boolean selected;
    public boolean hasAudio;

	public Date createdDate;
	public Date modifiedDate;
	
	/**
	 * Set by cancel and checked by loadFile before opening the source, after opening it and before
	 * each page.
	 */
	private boolean cancelled = false;

	/**
	 * Walks every document of the Dnt in order and appends each of its pages to the returned list;
	 * documents, indices or audios may each be null to skip collecting it. For each page, indices
	 * receives the position of its document, so documents with 2 and 1 pages give pages [a, b, c]
	 * and indices [0, 0, 1], while documents gets each document once. A null Dnt, a null document,
	 * a null page or an empty result throws, each with its own code in the message.
	 */
	public static ArrayList loadOutBox(Dnt dnt, ArrayList documents,
                                       ArrayList indices, ArrayList audios) throws Exception {
        if (dnt == null) {
            throw new Exception("ERROR : Load OutBox Data (-2)");
        }

        ArrayList pages = new ArrayList();

        for (int i = 0; i < dnt.getStrokeCount(); i++) {
            PenDocument doc = dnt.getStroke(i);
            if (doc == null) {
                throw new Exception("ERROR : Load OutBox Data (-21)");
            }

            for (int j = 0; j < doc.getPageCount(); j++) {
                Page page = doc.getPageAt(j);
                if (page == null) {
                    throw new Exception("ERROR : Load OutBox Data (-22)");
                }

                if (audios != null) {
                    ArrayList list = page.getAudios();
                    if (list != null) {
                        audios.addAll(list);
                    }
                }

                pages.add(page);
                if (indices != null) {
                    indices.add(i);
                }
            }

            if (documents != null) {
                documents.add(doc);
            }
        }

        if (pages.size() <= 0) {
            throw new Exception("ERROR : Load OutBox Data (-3");
        }

        return pages;
    }

	// True when the preview has to be rendered again
	@Override
	public boolean needsRender() {
		boolean isCanCache = false;

		File file = new File(getPreviewPath());
		if (file.exists()) {
			Date fileModified = new Date(file.lastModified());
			// The cache is kept unless the entry's date (modifiedDate, or createdDate when that is
			// null) is later than the PNG's modification time and createdDate is before now.
			// createdDate is dereferenced when modifiedDate is null or newer than the file, so it
			// must be set in those cases.
			if (((modifiedDate != null && modifiedDate.compareTo(fileModified) > 0)
                    || (modifiedDate == null && createdDate.compareTo(fileModified) > 0))
					&& (createdDate.compareTo(new Date()) < 0)) {
			} else {
				isCanCache = true;
			}
		}

		return !isCanCache;
	}

	@Override
	public Bitmap createPreview(Context context) {
		// Reuses the cached PNG when it is current; otherwise renders from filePath.
		if (!needsRender()) {
			return BitmapUtils.loadBitmap(new File(getPreviewPath()));
		}

		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}

		DotNoteManager manager = DotNoteManager.getInstance(context);

        ArrayList pages = null;
        PenDocument doc = null;
        Page page;

        try {
            if (filePath.endsWith(".dnt")) {
                Dnt dnt = new Dnt();
                PageLoader loader = manager.loadDnt(dnt, filePath, AppPaths.cacheDir);
                // Waits for the loader so that its lists are complete before they are copied.
                loader.join();
                ArrayList documents = new ArrayList();
                pages = loader.copyListsTo(documents, null, null);
                if (documents.size() > 0) {
                    doc = (PenDocument) documents.get(0);
                }
            } else {
                pages = loadFile(filePath);
            }

            // Only the first page is drawn; a null list from loadFile makes this line throw, and
            // the catch turns that into a null result.
            page = (Page) pages.get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        Notebook notebook = manager.getDocumentByTime(page.getPageAddress());
        DocumentImage layer = manager.findLayer(notebook, page.getPageAddress());

        // With no notebook for the page address, one is built from the first document's size and
        // margins; doc is only set in the .dnt branch.
        if (notebook == null && doc != null) {
            notebook = new Notebook();
            notebook.pageWidth = doc.getWidth();
            notebook.pageHeight = doc.getHeight();
            notebook.printMarginX = doc.getMarginX();
            notebook.printMarginY = doc.getMarginY();
        }

        if (layer == null && page != null && !TextUtils.isEmpty(page.getBackground())) {
            File bgFile = new File(page.getBackground());
            if (bgFile.exists()) {
                layer = new DocumentImage();
                layer.path = bgFile.getPath();
            }
        }

        PreferenceStore pref = PreferenceStore.getInstance(context);
        Bitmap preview = ThumbnailRenderer.renderThumbnail(notebook, page, layer, pref.getPenColors(), 110, 110);
        if (preview != null) {
            // The PNG is written to the cache so that the next call can take the needsRender fast
            // path.
            BitmapUtils.saveAsPng(preview, getPreviewPath());
        }

        return preview;
    }

	@Override
	public String getPreviewPath() {
		// One cache file per id, e.g. id 3 gives "<cacheDir>/OutBoxData_3.png";
		// entries sharing an index overwrite each other.
		return String.format("%s/%s_%d.png", AppPaths.cacheDir, "OutBoxData", id);
	}

	public ArrayList loadFile(String path) throws Exception {
        if (!path.endsWith(".tgc") && !path.endsWith(".pgc")) {
            return null;
        }

        ArrayList pages = new ArrayList();

        if (cancelled) {
            return null;
        }

        DocumentSource doc = DocumentSource.open(new File(path));
        if (doc == null) {
            throw new Exception("ERROR : Load OutBox Data (-1)");
        }

        if (this.cancelled) {
            return null;
        }

        for (int i = 0; i < doc.pageCount(); i++) {
            if (cancelled) {
                return null;
            }

            Page page = doc.getPage(i);
            pages.add(page);
        }

        if (pages.size() <= 0) {
            throw new Exception("ERROR : Load OutBox Data (-3");
        }

        return pages;
    }

	public String getBaseName() {
		// Drops the last four characters, so "note.dnt" gives "note"; a name shorter than four
		// characters throws.
		return fileName.substring(0, fileName.length() - 4);
	}

	public void cancel() {
		cancelled = true;
	}

}
