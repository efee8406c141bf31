/*
 * Models one stored pen page and builds the file paths around it: its per-pen page directory, its
 * .bds page file and its cached thumbnail PNG. createPreview reuses the PNG when needsRender finds
 * it newer than the page's dates. Otherwise it loads filePath, replaces the document's audio with
 * the rows the database holds for this id, and renders at 110 by 110 through renderPage, which
 * resolves the notebook and background layer through the page's note file. Pages sort by
 * pageAddress64.
 */
package com.minobex.android.dotnote.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.minobex.android.base.BitmapUtils;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.database.AudioInfoDao;
import com.minobex.android.dotnote.ui.ThumbnailRenderer;
import com.minobex.document.DocumentLoader;
import com.minobex.document.export.AudioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class PageData implements Row, Previewable, Comparable {

	public int id;
	public String pageAddress;
	public long pageAddress64;
	public int penId;
	public int noteFileId;
	public String path;
	public String uuid;

	public String filePath;
	public PageType type;

	public Date createdDate;
	public Date modifiedDate;

    /**
     * Names a thumbnail after the note file and page number, so fileName "A" and displayNumber 5
     * give "<cacheDir>/A_5.png"; a null page uses 0, and noteFile must not be null.
     */
    public static String thumbnailPathFor(NoteFile noteFile, DocumentPage page) {
        return String.format("%s/%s_%d.png", AppPaths.cacheDir,
                noteFile.fileName, page != null ? page.displayNumber : 0);
    }

    /**
     * A null pen gives null, and a null note file gives the pen's "Unknown" inbox folder.
     * Otherwise the note file's kind picks the inbox, annotate or backup root, with the note file
     * id as the last folder; any other kind gives null.
     */
    public static String getDirectory(PenInfo pen, NoteFile noteFile) {
        if (pen == null) {
            return null;
        }

        if (noteFile == null) {
            return String.format("%s/%s/%s", AppPaths.inBoxDir, pen.serial, "Unknown");
        }

        switch (noteFile.kind) {
            case Normal:
                return String.format("%s/%s/%d", AppPaths.inBoxDir, pen.serial, noteFile.id);
            case Annotate:
                return String.format("%s/%s/%d", AppPaths.annotateDir, pen.serial, noteFile.id);
            case Backup:
                return String.format("%s/%s/%d", AppPaths.backupDir, pen.serial, noteFile.id);
            default:
                return null;
        }
    }

    public static String getPagePath(PenInfo pen, NoteFile noteFile, long pageAddress64) {
        return buildPagePath(pen, noteFile, pageAddress64, false);
    }
	
	/**
	 * A non-positive pageAddress64 yields null. In the backup branch noteFile must be non-null,
	 * unlike the inbox branch.
	 */
	public static String buildPagePath(PenInfo pen, NoteFile noteFile, long pageAddress64, boolean backup) {
        if (pen == null || pageAddress64 <= 0) {
            return null;
        }

        if (backup) {
            return String.format("%s/%s/%d/%d.%s", AppPaths.backupDir, pen.serial, noteFile.id, pageAddress64, "bds");
        }

        if (noteFile == null) {
            return String.format("%s/%s/%s/%d.%s", AppPaths.inBoxDir, pen.serial, "Unknown", pageAddress64, "bds");
        }

        // Serial "S1", note file id 7 and address 42 give "<inBoxDir>/S1/7/42.bds".
        return String.format("%s/%s/%d/%d.%s", AppPaths.inBoxDir, pen.serial, noteFile.id, pageAddress64, "bds");
	}

	/**
	 * The document's audio is reset only when the database has audio rows for this id; with
	 * none, whatever audio the file carried is kept.
	 */
	private void loadAudios(Context context, DocumentLoader doc) {
        if (doc == null || context == null) {
            return;
        }

        AudioInfoDao dao = new AudioInfoDao(context);
        ArrayList list = dao.findByPageData(id);
        if (list != null && list.size() > 0) {
            doc.reset();
        } else {
            return;
        }

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            PageAudio audio = (PageAudio) iter.next();
            // brokenLink is inverted into the flag passed last, and playTime is narrowed to int.
            doc.addAudio(new AudioInfo(audio.audioId, audio.audioFilePath, audio.subId,
                    audio.address64, audio.audioStartTime, audio.pageStartTime, audio.pageEndTime,
                    (int) audio.playTime, !audio.brokenLink));
        }

        // Run once, after all the audio has been added.
        doc.computeAudioTime();
    }

	// True when the preview has to be rendered again
	@Override
	public boolean needsRender() {
		boolean isCanCache = false;

		File file = new File(getPreviewPath());
		if (file.exists()) {
			Date fileModified = new Date(file.lastModified());
			// The PNG is reused unless modifiedDate, or createdDate when modifiedDate is null, is
			// later than the file's modification time.
			if (modifiedDate != null && modifiedDate.compareTo(fileModified) > 0
                    || modifiedDate == null && createdDate.compareTo(fileModified) > 0) {
			} else {
				isCanCache = true;
			}
		}

		return !isCanCache;
	}

	@Override
	public Bitmap createPreview(Context context) {
		if (!needsRender()) {
			return BitmapUtils.loadBitmap(new File(getPreviewPath()));
		}

		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}

		// loadAudios returns at once if this gives null.
		DocumentLoader doc = DocumentLoader.loadFile(filePath);
        loadAudios(context, doc);

		Bitmap preview = renderPage(context, doc, 110, 110);
		if (preview != null) {
            // A preview is returned only after it has been cached; a failed save yields null.
            if (BitmapUtils.saveAsPng(preview, getPreviewPath())) {
                return preview;
            } else {
                return null;
            }
		}

        return null;
	}

	public Bitmap renderPage(Context context, DocumentLoader doc, int width, int height) {
        DotNoteManager manager = DotNoteManager.getInstance(context);

        Notebook notebook = null;
        DocumentImage layer = null;
        // Without a positive noteFileId the page is rendered with no notebook and no layer.
        if (noteFileId > 0) {
            NoteFile noteFile = manager.getNoteFileById(noteFileId);
            if (noteFile != null) {
                // Each lookup depends on the one before it: the note file, then its notebook, then
                // the layer for this page address. A miss leaves the later ones null.
                notebook = manager.getDocumentById(noteFile.notebookId);
                if (notebook != null) {
                    layer = manager.findLayer(notebook, pageAddress64);
                }
            }
        }

        PreferenceStore pref = PreferenceStore.getInstance(context);
        return ThumbnailRenderer.renderThumbnail(notebook, doc, layer, pref.getPenColors(), width, height);
    }

	@Override
	public String getPreviewPath() {
		// Keyed by id, the page's own row id, so each page has its own preview file.
		return String.format("%s/%s_%d.png", AppPaths.cacheDir, "PageData", id);
	}

	public boolean hasNoteFile() {
		return noteFileId > 0;
	}

	@Override
	public int compareTo(Object other) {
		PageData page = (PageData) other;

        // Orders pages by ascending pageAddress64, reporting only the sign of the difference.
        Long temp = pageAddress64 - page.pageAddress64;
        if (temp > 0) {
            return 1;
        } else if (temp == 0) {
            return 0;
        } else {
            return -1;
        }
    }

	public boolean isAnnotated() {
		// Annotate and AnnotateBackup count as annotated; type must be set, since switching on
		// null throws.
		switch (type) {
			case Annotate:
			case AnnotateBackup:
				return true;
            default:
                return false;
		}
	}

	/**
	 * Prefers the modification date and falls back to the creation date.
	 */
	public Date getDate() {
		if (modifiedDate != null) {
			return modifiedDate;
		} else {
			return createdDate;
		}
	}
}
