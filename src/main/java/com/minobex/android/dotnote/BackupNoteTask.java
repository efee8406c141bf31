/*
 * Moves a note's pages into a backup note on a worker thread, after asking the UI for a name. The
 * source is a whole NoteFile, one PageData or a list of PageData; for page input, the owning note
 * comes from the first page's noteFileId. run() blocks on lock until setNoteName or cancel
 * arrives. It then either inserts a new backup note (page input) or turns the source note itself
 * into the backup (NoteFile input). Each page row is rewritten to its new path and type and its
 * file is moved, and the result goes to BackupCallback.
 */
package com.minobex.android.dotnote;

import android.content.Context;

import com.minobex.android.R;
import com.minobex.android.dotnote.activity.BaseActivity;
import com.minobex.android.dotnote.activity.NameRequestListener;
import com.minobex.android.dotnote.database.DocumentDataDao;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.database.PenInfoDb;
import com.minobex.android.dotnote.model.NoteFile;
import com.minobex.android.dotnote.model.NoteKind;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PageType;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.util.FileUtils;

import java.util.ArrayList;

public class BackupNoteTask extends Thread {

	private NoteFile sourceBundle;
	/**
	 * PageData entries to move. For NoteFile input, run() fills this from the note's stored pages.
	 */
	private ArrayList pageRecords;
	private boolean cancelled = false;
	/**
	 * Used instead of the task's own monitor, because run() holds that monitor for its whole run.
	 */
	private final Object lock = new Object();
	private Context context = null;
	private NameRequestListener callback = null;
	private BackupCallback listener = null;
	private String newName = null;

	/**
	 * Whole-note input: run() lists the note's pages itself and changes the note in place.
	 */
	public BackupNoteTask(
			Context context, 
			NoteFile bundle,
			NameRequestListener callback) {

		this.context = context;
		this.sourceBundle = bundle;
		this.callback = callback;
	}

	/**
	 * Single-page input, wrapped in a one-entry list so it follows the same path as a page list.
	 */
	public BackupNoteTask(
			Context context, 
			PageData data,
			NameRequestListener callback) {

		this.context = context;
		this.pageRecords = new ArrayList();
		this.pageRecords.add(data);
		this.callback = callback;
	}

	public BackupNoteTask(Context context, ArrayList pages, NameRequestListener callback) {
		this.context = context;
		this.pageRecords = pages;
		this.callback = callback;
	}

	public final void cancel() {
		cancelled = true;
		if(lock != null) {
			synchronized(lock) {
				lock.notify();
			}
		}
	}

	/**
	 * Wakes run() if it is waiting for the name.
	 */
	public final void setNoteName(String noteName) {
		this.newName = noteName;
		synchronized (lock) {
			lock.notify();
		}
	}

	public final void setListener(BackupCallback listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void run() {

		PenInfo pen = null;
		PageData firstPage = null;

		PenInfoDb penStore = new PenInfoDb(context);
		DocumentDataDao bundleStore = new DocumentDataDao(context);
		PageDb pageStore = new PageDb(context);

		java.io.File fileSrc = null;

		// 0 when the task started from pages, 1 when it started from a NoteFile. The value selects
		// between copying into a new note and changing the source note in place.
		int qMode = 0;

		try {

			if(callback == null)
				throw new Exception("ERROR/BACKUP/필수 데이터 부족 -0");
			DotNoteManager.setTraceEnabled(BackupNoteTask.class.getName(), true);

			if(cancelled) return;

			if(sourceBundle == null) {
				if(this.pageRecords == null) {
					throw new Exception("ERROR/BACKUP/필수 데이터 부족 -1");
				}

				// Only the first page is checked. An empty list throws IndexOutOfBoundsException
				// here, which the catch reports through onError.
				firstPage = (PageData)this.pageRecords.get(0);

				if(firstPage == null) {
					throw new Exception("ERROR/BACKUP/필수 데이터 부족 - 2");
				}

				if(!firstPage.hasNoteFile()) {
					throw new Exception(context.getString(R.string.MSG_ANNOTATE_ERROR_02));
				}

				sourceBundle = bundleStore.queryById(firstPage.noteFileId);
				qMode = 0;
			} else {
				qMode = 1;
			}

			if(sourceBundle == null) {
				throw new Exception("ERROR/BACKUP/필수 데이터 부족 - 4");
			}

			// A note that is already a backup is rejected with the backup error message.
			if(sourceBundle.isBackup()) {
				throw new Exception(context.getString(R.string.MSG_BACKUP_ERROR_02));
			}

			if(qMode != 0) {

				// A Normal note lists its Normal pages; a note of any other kind lists its
				// Annotate pages.
				this.pageRecords = pageStore.listPagesByDocument(
						sourceBundle.id, 
						(sourceBundle.kind == NoteKind.Normal ? PageType.Normal : PageType.Annotate), 
								null);
			}

			if(this.pageRecords == null || this.pageRecords.size() <= 0) {
				throw new Exception("ERROR/BACKUP/필수 데이터 부족 - 5");
			}

			callback.requestName(
					context.getString(R.string.MSG_ENTER_NOTE_NAME),
					NoteFile.buildLabel(context, sourceBundle),
					BaseActivity.MESSAGE_SET_BACKUP_NOTE_NAME,
					BaseActivity.MESSAGE_CANCEL_BACKUP);

			// Waits for setNoteName or cancel, unless one of them has come already.
			synchronized (lock) {
				while (newName == null && !cancelled)
					lock.wait();
			}

			if(cancelled) return;

			// Normal maps to Backup; every other kind maps to AnnotateBackup, for both the page
			// type and the note kind.
			PageType nextPageType = (sourceBundle.kind == NoteKind.Normal ? PageType.Backup : PageType.AnnotateBackup);
			NoteKind nextKind = (sourceBundle.kind == NoteKind.Normal ? NoteKind.Backup : NoteKind.AnnotateBackup);

			NoteFile newBundle = null;
			if(qMode == 0) {
				// The new note is a copy of the source note with the new name, inserted with the
				// backup kind; an id of 0 or less aborts.
				newBundle = new NoteFile(sourceBundle);
				newBundle.fileName = newName;
				newBundle.id = (int)bundleStore.insert(newBundle, nextKind);
				if(newBundle.id <= 0) {
					throw new Exception("ERROR/BACKUP/백업 노트 등록 실패");
				}
			} else {
				// The source note's row is changed to the new name and kind, and the in-memory
				// object is updated to match.
				if(!bundleStore.updateStateAndName(sourceBundle.id, newName, nextKind)) {
					throw new Exception("ERROR/BACKUP/백업 노트 정보 변경 실패");
				}
				newBundle = sourceBundle;
				newBundle.fileName = newName;
				newBundle.kind = nextKind;
			}

			// The row path is updated before the file is moved; a failed move puts the row back on
			// the page's own file, note and state.
			for(PageData page : (ArrayList<PageData>)this.pageRecords) {

				// GET PEN INFO
				if(pen == null) {
					// The pen is looked up from the first page's penId and reused for every later
					// page's path.
					pen = penStore.findPenByIdx(page.penId);
				}

				String path = PageData.buildPagePath(pen, newBundle, page.pageAddress64, true);

				if(!pageStore.updatePage(page.id, path, newBundle, nextPageType))
					throw new Exception("ERROR/BACKUP/PAGE_DATA_UPDATE");

				fileSrc = new java.io.File(page.filePath);

				// When the move fails, the row is reset to the page's original path, note and type
				// before the error is thrown.
				if(!FileUtils.moveFile(fileSrc, new java.io.File(path))) {
					pageStore.updatePage(page.id, page.filePath, sourceBundle, page.type);
					throw new Exception("ERROR/BACKUP/PAGE_FILE_MOVE");
				}
			}

			// With page input, the source note is deleted once none of its pages remain; for
			// example, backing up all 3 of its 3 pages.
			if(qMode == 0 && pageStore.countPagesByDocument(sourceBundle.id) <= 0) 
				bundleStore.delete(sourceBundle.id);

			if(listener != null) listener.onSuccess();
		} catch(Exception ex) {
			ex.printStackTrace();
			if(listener != null) listener.onError(ex);
		} finally {
			if(cancelled && listener != null) listener.onCancelled();
			DotNoteManager.setTraceEnabled(BackupNoteTask.class.getName(), false);
		}
	}
}
