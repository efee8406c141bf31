package com.minobex.android.dotnote;

import android.content.Context;
import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.activity.NameRequestListener;
import com.minobex.android.dotnote.database.AnnotatePageDataDao;
import com.minobex.android.dotnote.database.DocumentDataDao;
import com.minobex.android.dotnote.database.DocumentImageDao;
import com.minobex.android.dotnote.database.DocumentInfoDao;
import com.minobex.android.dotnote.database.DocumentPageDao;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.database.PenInfoDb;
import com.minobex.android.dotnote.model.AnnotatePageData;
import com.minobex.android.dotnote.model.Note;
import com.minobex.android.dotnote.model.NoteFile;
import com.minobex.android.dotnote.model.NoteKind;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.NotebookStatus;
import com.minobex.android.dotnote.model.PageThumbnail;
import com.minobex.android.dotnote.model.PageThumbnail2;
import com.minobex.android.dotnote.model.PageType;
import com.minobex.document.DocumentLoader;
import com.minobex.document.PageSet;
import com.minobex.document.export.DocumentInfo;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.PagePosition;
import com.minobex.util.AppLog;
import com.minobex.util.DateTimeUtils;
import com.minobex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

/**
 * Background worker that collects pages, waits for the user to enter a name, writes the pages into
 * a new annotation notebook, records them and reports through AnnotateCallback.
 */
public class AnnotateSaveTask extends Thread {

	private Context context = null;
	private SessionState noteManager = null;
	private NameRequestListener observer = null;
	private ArrayList pages = null;
	private ArrayList selectedNotes = null;
	private PenInfoDb documentStore = null;
	private DocumentInfoDao noteStore = null;
	private DocumentPageDao pageStore = null;
	private DocumentDataDao bundleStore = null;
	private DocumentImageDao imageStore = null;
	private PageDb pageDataStore = null;
	private AnnotatePageDataDao annotationStore = null;
	private boolean isBatch = false;
	private boolean cancelled = false;
	private String noteName = null;
	private final Object lock = new Object();
	private AnnotateCallback listener = null;
	private Note documentInfo = null;
	private Notebook targetNote = null;
	private Notebook sourceNote = null;
	private DocumentLoader docWriter;

	private ArrayList pageIds = null;
	private ArrayList pageNumbers = null;
	private ArrayList pageDates = null;
	private ArrayList pageImages = null;

	/**
	 * Single mode: pageThumbnails are ink Page objects that are copied into the new notebook, and
	 * penInfo and note fill documentInfo and targetNote directly.
	 */
	public AnnotateSaveTask(
			Context context, 
			SessionState noteManager,
			Note penInfo, 
			Notebook note, 
			ArrayList pageThumbnails, 
			NameRequestListener observer) {

		this.isBatch = false;
		this.context = context;
		this.noteManager = noteManager;
		this.documentInfo = penInfo;
		this.targetNote = note;
		this.pages = pageThumbnails;
		this.observer = observer;
		this.initStores();
	}

	/**
	 * Batch mode: selectedList holds PageThumbnail2 entries, and the document behind each entry is
	 * loaded from its filePath.
	 */
	public AnnotateSaveTask(
			Context context, 
			SessionState noteManager,
			ArrayList selectedList, 
			NameRequestListener observer) {

		this.isBatch = true;
		this.context = context;
		this.noteManager = noteManager;
		this.selectedNotes = selectedList;
		this.observer = observer;
		this.initStores();
	}

	/**
	 * Sets the flag, stops any document still loading and wakes run() if it is waiting for a name,
	 * so that it sees cancelled and returns.
	 */
	public final void cancel() {
		cancelled = true;
		if (docWriter != null) {
			docWriter.stop();
		}
		if (lock != null) {
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	public final void setListener(AnnotateCallback listener) {
		this.listener = listener;
	}

	/**
	 * Adds pages to pageSet in the order the caller already sorted them. A cancel stops the loop,
	 * so the set can end up partly filled.
	 */
	private void writePages(PageSet pageSet) {

		if(isBatch) {
			PageThumbnail2 thumb = null;
			for(int n=0; n<selectedNotes.size(); n++) {
				if(cancelled) break;
				thumb = (PageThumbnail2)selectedNotes.get(n);
				if(isBatch) {
					docWriter = new com.minobex.document.DocumentLoader();
					docWriter.load(thumb.filePath);
					pageSet.addPage(docWriter);
				}
			}
		} else {
			Page page = null;
			for(int n=0; n<pages.size(); n++) {
				if(cancelled) break;
				page = (Page)pages.get(n);
				pageSet.addPage(page);
			}
		}
	}

	private void initStores() {
		documentStore = new PenInfoDb(context);
		noteStore = new DocumentInfoDao(context);
		pageStore = new DocumentPageDao(context);
		bundleStore = new DocumentDataDao(context);
		imageStore = new DocumentImageDao(context);
		pageDataStore = new PageDb(context);
		annotationStore = new AnnotatePageDataDao(context);

		this.pageIds = new ArrayList();
		this.pageNumbers = new ArrayList();
		this.pageDates = new ArrayList();
		this.pageImages = new ArrayList();
	}

	/**
	 * Fills the four parallel lists pageIds, pageNumbers, pageDates and pageImages, one entry per
	 * page. run() reads them by the same index n as the pageSet pages, so every page has to add to
	 * all four or throw.
	 */
	private void buildPageRecords() throws Exception {
		if(isBatch) {
			PageThumbnail2 thumb = null;
			AnnotatePageData note = null;
			com.minobex.android.dotnote.model.Page page = null;
			PageThumbnail image = null;
			for(int i=0; i<this.selectedNotes.size(); i++) {
				thumb = (PageThumbnail2)this.selectedNotes.get(i);
				// Temporary pages cannot be annotated, so the whole save fails.
				if(thumb.type == PageType.Temporary) {
					throw new Exception(this.context.getString(R.string.MSG_ANNOTATE_ERROR_02));
				}
				if(thumb.isAnnotated()) {
					note = annotationStore.findByPageData(thumb.noteId);
					if(documentInfo == null)
						documentInfo = documentStore.findPenBySerial64(note.penSerial64);
					if(documentInfo == null) documentInfo = new Note(note.penSerial64);
					// When the record has no guid, the notebook is looked up by sortKey, once: later
					// pages keep it. Otherwise the guid lookup replaces any targetNote already set.
					if(targetNote == null && TextUtils.isEmpty(note.fileGuid)) {
						targetNote = noteStore.queryByAddress(thumb.sortKey);
						targetNote.setFileName(note.documentName);
					} else if(!TextUtils.isEmpty(note.fileGuid)) {
						targetNote = noteStore.queryByGuid(note.fileGuid);
					}
					this.pageIds.add(note.pageAddress64);
					this.pageNumbers.add(note.displayNumber);
					if(sourceNote == null)
						sourceNote = noteStore.queryByAddress(thumb.sortKey);
					// New format notebooks keep their images under the source notebook and the
					// thumbnail's sortKey. Older ones use the annotated page address.
					if(targetNote.isNewFormat()) {
						image = imageStore.queryByDocumentAndAddress(sourceNote, thumb.sortKey);
					} else {
						image = imageStore.queryByDocumentAndAddress(targetNote, note.pageAddress64);
					}
				} else {
					if(this.documentInfo == null)
						documentInfo = documentStore.findPenByIdx(thumb.pageIndex);
					if(this.targetNote == null) {
						NoteFile nf = bundleStore.queryById(thumb.dbId);
						targetNote = noteStore.queryById(nf.pageCount);
					}
					page = pageStore.queryByDocumentAndAddress(targetNote.id, thumb.sortKey);
					this.pageIds.add(thumb.sortKey);
					this.pageNumbers.add(page.height);
					image = imageStore.queryByDocumentAndAddress(targetNote, thumb.sortKey);
				}
				this.pageDates.add((thumb.modifiedDate != null ? thumb.modifiedDate : thumb.createdDate));
				if(image == null) {
					throw new Exception(this.context.getString(R.string.MSG_ANNOTATE_ERROR_02));
				}
				this.pageImages.add(image);
				// Cleared so that a null lookup on the next page is not hidden by this page's
				// image.
				image = null;
			}
		} else {
			Page page = null;
			for(int i=0; i<this.pages.size(); i++) {
				page = (Page)this.pages.get(i);
				this.pageIds.add(page.getEffectiveAddress());
				this.pageNumbers.add(page.getVirtualPage());
				this.pageDates.add(DateTimeUtils.parseWithPattern("yyyy.MM.dd HH:mm:ss", page.getRegDate()));
				PageThumbnail image = null;
				DocumentInfo section = page.getSection();
				if(section != null) {
					Notebook note = this.noteStore.queryByGuid(section.getVersion());
					if(note != null) {
						image = imageStore.queryByDocumentAndAddress(note, page.getPageAddress());
					}
				}
				// An image record whose file is gone counts as missing.
				if(image != null) {
					File imageFile = new File(image.path);
					if(!imageFile.exists()) image = null;
				}
				if(image == null) {
					// fall back to the page's own background image
					File file = new File(page.getBackground());
					if(!file.exists()) {
						throw new Exception(this.context.getString(R.string.MSG_ANNOTATE_ERROR_02));
					}
					image = new PageThumbnail();
					image.path = page.getBackground();
				}
				this.pageImages.add(image);
			}
		}
	}

	/**
	 * Called from the UI once the name is entered; wakes run() if it is waiting for the name.
	 */
	public final void setNoteName(String annotateName) {
		this.noteName = annotateName;
		synchronized (lock) {
			lock.notify();
		}
	}

	@Override
	public synchronized void run() {

		NoteFile bundle = new NoteFile();
		try {

			// Sorting happens before buildPageRecords, so the parallel lists follow the same order
			// that writePages later uses.
			if(this.context == null || this.noteManager == null || this.observer == null)
				throw new Exception("ERROR/ANNOTATE/필수 데이터 부족 -0");
			DotNoteManager.setTraceEnabled(AnnotateSaveTask.class.getName(), true);

			if(cancelled) return;

			if(isBatch) {
				Collections.sort(this.selectedNotes);
			} else {
				Collections.sort(this.pages);
			}
			this.buildPageRecords();

			observer.requestName(
					context.getString(R.string.MSG_ENTER_NOTE_NAME),
					DateTimeUtils.formatWithPattern("yyyy.MM.dd_HHmm"),
					36,
					40);

			// Blocks until setNoteName or cancel, unless one of them has come already.
			synchronized (lock) {
				while (noteName == null && !cancelled)
					lock.wait();
			}

			if(cancelled) return;

			PenInfoDb penStore = new PenInfoDb(context);

			// The annotation pen record has serial 2, the same value SaveNoteTask stamps on
			// strokes. It is created on first use, and an insert id of 0 or less counts as
			// failure.
			Note penInfo = penStore.findPenBySerial64(2L);

			if(penInfo == null) {
				penInfo = new Note();
				penInfo.dateName = "AAA-AAA-AAC-AC";
				penInfo.timestamp = 2L;
				penInfo.noteIndex = (int)penStore.insertPen(penInfo);
				if(penInfo.noteIndex <= 0) penInfo = null;
			}

			if(penInfo == null)
				throw new Exception("첨삭펜 정보 없음.");

			PageSet pageSet = new PageSet();

			// Pages get addresses starting at the shared annotate pattern address. At the end this
			// moves to endId+1 so later saves do not reuse addresses.
			pageSet.setStartId(
					SessionState.getAnnotatePatternAddress());
			
			this.writePages(pageSet);

			if(cancelled) return;

			String tempDirectory = AppPaths.tempDir;
			if(!pageSet.assignFiles(tempDirectory)) {
				throw new Exception("첨삭 저장 실패");
			}

			if(cancelled) return;

			Notebook sourceInfo = this.targetNote;
			String annotationTitle = this.noteName;
			Notebook annotationInfo = new Notebook();
			annotationInfo.ownerId = sourceInfo.ownerId;
			annotationInfo.fileName = annotationTitle;
			annotationInfo.title = annotationTitle;
			annotationInfo.modifiedDate = new Date();
			annotationInfo.description = sourceInfo.description;
			annotationInfo.appName = "correct";
			annotationInfo.pageCount = sourceInfo.pageCount;
			annotationInfo.templateId = sourceInfo.templateId;
			annotationInfo.paperSize = pageSet.getPageCount();
			annotationInfo.colorMode = sourceInfo.colorMode;
			annotationInfo.layout = sourceInfo.layout;
			annotationInfo.createdBy = pageSet.getStartAddress();
			annotationInfo.author = pageSet.getStartAddress();
			// The pages take firstPage 0 through lastPage count-1. For example, 3 pages give
			// lastPage 2.
			annotationInfo.revision = new PagePosition(pageSet.getEndId()).toString();
			annotationInfo.startTime = pageSet.getStartId();
			annotationInfo.endTime = pageSet.getEndId();
			annotationInfo.versionMajor = 0;
			annotationInfo.versionMinor = pageSet.getPageCount() - 1;
			annotationInfo.status = NotebookStatus.Annotate;

			annotationInfo.id = (int)noteStore.insert(annotationInfo);
			if(annotationInfo.id <= 0)
				throw new Exception("첨삭 문서 정보 추가 실패.");

			//------------------------------
			// 첨삭 펜 정보에 새로운 문서 등록
			//------------------------------
			bundle.fileName = this.noteName;
			// pageCount here holds the annotation notebook id, the same field buildPageRecords
			// reads back through nf.pageCount.
			bundle.pageCount = annotationInfo.id;
			bundle.version = penInfo.noteIndex;
			bundle.kind = NoteKind.Annotate;
			bundle.id = (int)bundleStore.insert(bundle, NoteKind.Annotate);
			if(bundle.id <= 0)
				throw new Exception("첨삭문서 추가 실패.");

			if(cancelled) return;

			//------------------------------------
			// 첨삭 페이지 백업 (페이지 번호 필요)
			//------------------------------------
			Page exportedPage = null;
			PageThumbnail2 pageThumbnail = null;
			File pageFile = null;

			String pageDirectory = PageThumbnail2.getDirectory(penInfo, bundle);
			File destinationDir  = new File(pageDirectory);

			for(int n=0; n<pageSet.getPageCount(); n++) {

				exportedPage = pageSet.getPage(n);

				pageThumbnail = new PageThumbnail2();
				pageThumbnail.type = PageType.Annotate;
				pageThumbnail.title = exportedPage.getPageAddressText();
				pageThumbnail.sortKey = exportedPage.getPageAddress();
				pageThumbnail.uuid = UUID.randomUUID().toString();

				pageFile = new File(destinationDir, exportedPage.getFileName());

				if(!FileUtils.moveFile(
						new File(exportedPage.getFilePath()), pageFile)) {

					throw new Exception("첨삭 파일 임시 -> 원래 복사 실패");
				}

				pageThumbnail.filePath = pageFile.getPath();
				pageThumbnail.pageIndex = penInfo.noteIndex;
				pageThumbnail.noteId = (int)pageDataStore.insertPage(pageThumbnail, bundle);

				if(pageThumbnail.noteId > 0) {

					long address = ((Long)this.pageIds.get(n)).longValue();
					int pageNo = ((Integer)this.pageNumbers.get(n)).intValue();
					Date timestamp = (Date)this.pageDates.get(n);

					// A missing date or a zero address aborts the run. The catch only deletes the
					// bundle row, so rows inserted earlier are kept.
					if(timestamp == null || 0L == address) {
						throw new Exception("첨삭 데이터 등록 실패");
					}

					if(timestamp != null) {
						annotationStore.insertPageData(
								this.documentInfo, 
								this.targetNote, 
								address, 
								pageNo, 
								timestamp, 
								pageThumbnail);
					}
					com.minobex.android.dotnote.model.Page pageData = new com.minobex.android.dotnote.model.Page();
					pageData.pageNo = annotationInfo.id; // 문서 일련번호
					pageData.title = exportedPage.getPageAddressText();
					pageData.timestamp = exportedPage.getPageAddress();
					// width and height carry the 0-based page number and the 1-based order. For
					// the third page that is 2 and 3.
					pageData.width = n; // 페이지 번호
					pageData.height = n+1; // 페이지 순번

					// Add Page Info to Store.
					pageStore.insert(pageData);

					PageThumbnail image = (PageThumbnail)this.pageImages.get(n);
					image.pageNo = annotationInfo.id; // 문서 일련번호
					image.name = exportedPage.getPageAddressText();
					image.timestamp = exportedPage.getPageAddress();
					image.dpi = n; // 페이지 번호
					image.flags = n+1; // 페이지 순번

					// In single mode the background image is copied under the new notebook's image
					// path. Batch mode keeps the path it already has.
					if(!isBatch) {
						File file = new File(image.path);
						if(file.exists()) {
							String capturePath = PageThumbnail.buildImagePath(
									annotationInfo, exportedPage.getPageAddress());
							AppLog.logErrorFormat("destImagePath : %s", capturePath);
							file = FileUtils.copyFile(file, new File(capturePath));

							image.path = file.getPath();
						}
					}
					imageStore.replaceImage(annotationInfo.id, image);
				}
			}

			noteManager.setAnnotatePatternAddress(pageSet.getEndId()+1);

			if(listener != null) listener.onSuccess();
		} catch(Exception ex) {
			// Only the bundle row is rolled back. The notebook row, moved files and page rows
			// stay.
			if(bundle != null && bundle.id > 0) {
				bundleStore.delete(bundle.id);
			}
			if(listener != null) listener.onError(ex);
		} finally {
			// A cancelled run returns early through finally, so it reports onCancelled rather than
			// onSuccess.
			if(cancelled && listener != null) listener.onCancelled();
			DotNoteManager.setTraceEnabled(AnnotateSaveTask.class.getName(), false);
		}
	}
}
