/*
 * Builds a new annotation notebook from a set of pages on a worker thread. Single mode takes ink
 * Page objects; batch mode takes stored PageData and loads each page's document from its file.
 * run() sorts the pages and gathers each page's source address, number, date and image. It then
 * asks the UI for a name through NameRequestListener and blocks on lock until setNoteName or
 * cancel arrives. After that it writes the pages into a PageSet that starts at the session's
 * annotate pattern address, stores the notebook, NoteFile, page, annotation and image rows under
 * the annotation pen, and reports through AnnotateCallback.
 */
package com.minobex.android.dotnote;

import android.content.Context;
import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.activity.BaseActivity;
import com.minobex.android.dotnote.activity.NameRequestListener;
import com.minobex.android.dotnote.database.AnnotatePageDataDao;
import com.minobex.android.dotnote.database.DocumentDataDao;
import com.minobex.android.dotnote.database.DocumentImageDao;
import com.minobex.android.dotnote.database.DocumentInfoDao;
import com.minobex.android.dotnote.database.DocumentPageDao;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.database.PenInfoDb;
import com.minobex.android.dotnote.model.AnnotatePageData;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.model.DocumentPage;
import com.minobex.android.dotnote.model.NoteFile;
import com.minobex.android.dotnote.model.NoteKind;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.NotebookStatus;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PageType;
import com.minobex.android.dotnote.model.PenInfo;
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

public class AnnotateSaveTask extends Thread {

	private Context context = null;
	private SessionState sessionState = null;
	private NameRequestListener observer = null;
	/**
	 * Single mode only: ink Page objects, sorted in place by run().
	 */
	private ArrayList pages = null;
	/**
	 * Batch mode only: PageData entries, sorted in place by run().
	 */
	private ArrayList selectedPages = null;
	private PenInfoDb penInfoStore = null;
	private DocumentInfoDao notebookStore = null;
	private DocumentPageDao documentPageStore = null;
	private DocumentDataDao bundleStore = null;
	private DocumentImageDao imageStore = null;
	private PageDb pageDataStore = null;
	private AnnotatePageDataDao annotationStore = null;
	private boolean isBatch = false;
	private boolean cancelled = false;
	private String noteName = null;
	/**
	 * cancel and setNoteName synchronize on this object, not on the task itself. run() holds the
	 * task's own monitor for its whole run, so synchronizing on the task would block both calls
	 * until run() ends.
	 */
	private final Object lock = new Object();
	private AnnotateCallback listener = null;
	/**
	 * Batch mode leaves this and sourceNotebook null; buildPageRecords fills them from the first
	 * page that can supply them.
	 */
	private PenInfo sourcePen = null;
	private Notebook sourceNotebook = null;
	/**
	 * Resolved once, from the thumbnail address of the first annotated page, and used for
	 * new-format image lookups.
	 */
	private Notebook notebookByAddress = null;
	/**
	 * The most recent loader from writePages, kept so cancel() can stop a load in progress.
	 */
	private DocumentLoader currentDocument;

	private ArrayList pageAddresses = null;
	private ArrayList pageNumbers = null;
	private ArrayList pageDates = null;
	private ArrayList pageImages = null;

	/**
	 * Single mode: pages are ink Page objects that are copied into the new notebook, and
	 * sourcePen and sourceNotebook are given directly.
	 */
	public AnnotateSaveTask(
			Context context, 
			SessionState sessionState,
			PenInfo sourcePen, 
			Notebook sourceNotebook, 
			ArrayList pages, 
			NameRequestListener observer) {

		this.isBatch = false;
		this.context = context;
		this.sessionState = sessionState;
		this.sourcePen = sourcePen;
		this.sourceNotebook = sourceNotebook;
		this.pages = pages;
		this.observer = observer;
		this.initStores();
	}

	/**
	 * Batch mode: selectedPages holds PageData entries, and the document behind each entry is
	 * loaded from its filePath.
	 */
	public AnnotateSaveTask(
			Context context, 
			SessionState sessionState,
			ArrayList selectedPages, 
			NameRequestListener observer) {

		this.isBatch = true;
		this.context = context;
		this.sessionState = sessionState;
		this.selectedPages = selectedPages;
		this.observer = observer;
		this.initStores();
	}

	/**
	 * Sets the flag that run() tests between steps, stops a batch document load in progress, and
	 * wakes run() if it is waiting for the name.
	 */
	public final void cancel() {
		cancelled = true;
		if (currentDocument != null) {
			currentDocument.stop();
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
	 * Adds pages in list order, which run() has already sorted, so page n in pageSet matches entry
	 * n of the record lists. A cancel breaks the loop and leaves pageSet short; run() checks the
	 * flag straight afterwards.
	 */
	private void writePages(PageSet pageSet) {

		if(isBatch) {
			PageData thumb = null;
			for(int n=0; n<selectedPages.size(); n++) {
				if(cancelled) break;
				thumb = (PageData)selectedPages.get(n);
				if(isBatch) {
					// Each file gets a fresh DocumentLoader, held in currentDocument so cancel()
					// can stop it.
					currentDocument = new DocumentLoader();
					currentDocument.load(thumb.filePath);
					pageSet.addPage(currentDocument);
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

	/**
	 * Both constructors call this, so the stores and the four empty record lists exist before
	 * run() starts.
	 */
	private void initStores() {
		penInfoStore = new PenInfoDb(context);
		notebookStore = new DocumentInfoDao(context);
		documentPageStore = new DocumentPageDao(context);
		bundleStore = new DocumentDataDao(context);
		imageStore = new DocumentImageDao(context);
		pageDataStore = new PageDb(context);
		annotationStore = new AnnotatePageDataDao(context);

		this.pageAddresses = new ArrayList();
		this.pageNumbers = new ArrayList();
		this.pageDates = new ArrayList();
		this.pageImages = new ArrayList();
	}

	/**
	 * Fills the four parallel lists pageAddresses, pageNumbers, pageDates and pageImages, one entry
	 * per page. run() reads them by the same index n as the pageSet pages, so every page has to add
	 * to all four or throw.
	 */
	private void buildPageRecords() throws Exception {
		if(isBatch) {
			PageData thumb = null;
			AnnotatePageData pageData = null;
			DocumentPage page = null;
			DocumentImage image = null;
			for(int i=0; i<this.selectedPages.size(); i++) {
				thumb = (PageData)this.selectedPages.get(i);
				// A temporary page makes the whole build fail with the annotate error message.
				if(thumb.type == PageType.Temporary) {
					throw new Exception(this.context.getString(R.string.MSG_ANNOTATE_ERROR_02));
				}
				// Pages that are already annotations take their pen, notebook, source address and
				// number from their AnnotatePageData record.
				if(thumb.isAnnotated()) {
					pageData = annotationStore.findByPageData(thumb.id);
					// The pen is resolved from the first page that has one. When no stored pen has
					// the serial, an unsaved PenInfo built from the serial is used.
					if(sourcePen == null)
						sourcePen = penInfoStore.findPenBySerial64(pageData.penSerial64);
					if(sourcePen == null) sourcePen = new PenInfo(pageData.penSerial64);
					// When the record has no guid, the notebook is looked up by pageAddress64,
					// once: later pages keep it. Otherwise the guid lookup replaces any
					// sourceNotebook already set.
					if(sourceNotebook == null && TextUtils.isEmpty(pageData.fileGuid)) {
						sourceNotebook = notebookStore.queryByAddress(thumb.pageAddress64);
						sourceNotebook.setFileName(pageData.documentName);
					} else if(!TextUtils.isEmpty(pageData.fileGuid)) {
						sourceNotebook = notebookStore.queryByGuid(pageData.fileGuid);
					}
					this.pageAddresses.add(pageData.pageAddress64);
					this.pageNumbers.add(pageData.displayNumber);
					if(notebookByAddress == null)
						notebookByAddress = notebookStore.queryByAddress(thumb.pageAddress64);
					// New format notebooks keep their images under notebookByAddress and the
					// thumbnail's pageAddress64. Older ones use the annotated page address.
					if(sourceNotebook.isNewFormat()) {
						image = imageStore.queryByDocumentAndAddress(notebookByAddress, thumb.pageAddress64);
					} else {
						image = imageStore.queryByDocumentAndAddress(sourceNotebook, pageData.pageAddress64);
					}
				} else {
					// Plain pages take the pen from thumb.penId, and the notebook through the
					// NoteFile that owns the page; each is looked up only while it is still unset.
					if(this.sourcePen == null)
						sourcePen = penInfoStore.findPenByIdx(thumb.penId);
					if(this.sourceNotebook == null) {
						NoteFile nf = bundleStore.queryById(thumb.noteFileId);
						sourceNotebook = notebookStore.queryById(nf.notebookId);
					}
					// The source page number comes from the notebook's DocumentPage row at the
					// thumbnail address.
					page = documentPageStore.queryByDocumentAndAddress(sourceNotebook.id, thumb.pageAddress64);
					this.pageAddresses.add(thumb.pageAddress64);
					this.pageNumbers.add(page.displayNumber);
					image = imageStore.queryByDocumentAndAddress(sourceNotebook, thumb.pageAddress64);
				}
				// The modified date is used when present, otherwise the created date.
				this.pageDates.add((thumb.modifiedDate != null ? thumb.modifiedDate : thumb.createdDate));
				if(image == null) {
					throw new Exception(this.context.getString(R.string.MSG_ANNOTATE_ERROR_02));
				}
				this.pageImages.add(image);
				// Cleared so that the null check on the next page tests only that page's lookup.
				image = null;
			}
		} else {
			Page page = null;
			for(int i=0; i<this.pages.size(); i++) {
				page = (Page)this.pages.get(i);
				// In single mode the address and number come from the Page itself: its effective
				// address and its virtual page.
				this.pageAddresses.add(page.getEffectiveAddress());
				this.pageNumbers.add(page.getVirtualPage());
				// regDate is parsed with this exact pattern; text in another format does not yield
				// the expected date.
				this.pageDates.add(DateTimeUtils.parseWithPattern("yyyy.MM.dd HH:mm:ss", page.getRegDate()));
				DocumentImage image = null;
				DocumentInfo section = page.getSection();
				if(section != null) {
					// The section's version string is used as the notebook guid.
					Notebook notebook = this.notebookStore.queryByGuid(section.getVersion());
					if(notebook != null) {
						image = imageStore.queryByDocumentAndAddress(notebook, page.getPageAddress());
					}
				}
				// A stored image whose file no longer exists counts as missing.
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
					image = new DocumentImage();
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

			// Tracing is switched on below and switched off again in finally, whatever the
			// outcome.
			if(this.context == null || this.sessionState == null || this.observer == null)
				throw new Exception("ERROR/ANNOTATE/필수 데이터 부족 -0");
			DotNoteManager.setTraceEnabled(AnnotateSaveTask.class.getName(), true);

			// A return inside try still runs finally, which calls onCancelled.
			if(cancelled) return;

			// Sorting comes before both buildPageRecords and writePages, so the two walk the same
			// order and their indexes line up.
			if(isBatch) {
				Collections.sort(this.selectedPages);
			} else {
				Collections.sort(this.pages);
			}
			// This runs before the name prompt, so a page without an image fails before the user
			// is asked for a name.
			this.buildPageRecords();

			// The suggested name is the current time in the given pattern. The two message codes
			// let the UI answer with either a name or a cancel.
			observer.requestName(
					context.getString(R.string.MSG_ENTER_NOTE_NAME),
					DateTimeUtils.formatWithPattern("yyyy.MM.dd_HHmm"),
					BaseActivity.MESSAGE_SET_ANNOTATE_NOTE_NAME,
					BaseActivity.MESSAGE_CANCEL_ANNOTATE);

			// Blocks until setNoteName or cancel, unless one of them has come already.
			synchronized (lock) {
				// The condition is tested again after every wake, so a spurious wakeup cannot end
				// the wait.
				while (noteName == null && !cancelled)
					lock.wait();
			}

			if(cancelled) return;

			PenInfoDb penStore = new PenInfoDb(context);

			// The annotation pen is the stored pen with serial64 2. It is inserted on first use,
			// and an insert that returns an id of 0 or less aborts the save.
			PenInfo annotatePen = penStore.findPenBySerial64(2L);

			if(annotatePen == null) {
				annotatePen = new PenInfo();
				annotatePen.serial = "AAA-AAA-AAC-AC";
				annotatePen.serial64 = 2L;
				annotatePen.id = (int)penStore.insertPen(annotatePen);
				if(annotatePen.id <= 0) annotatePen = null;
			}

			if(annotatePen == null)
				throw new Exception("첨삭펜 정보 없음.");

			PageSet pageSet = new PageSet();

			// Exported pages take addresses from the session's annotate pattern address onward.
			// The end of run() moves that session value past this set.
			pageSet.setStartId(
					SessionState.getAnnotatePatternAddress());
			
			this.writePages(pageSet);

			if(cancelled) return;

			String tempDirectory = AppPaths.tempDir;
			// The page files are produced in the temp directory first; each is moved into the
			// annotation pen's page directory in the loop below.
			if(!pageSet.assignFiles(tempDirectory)) {
				throw new Exception("첨삭 저장 실패");
			}

			if(cancelled) return;

			// sourceNotebook, set either by the constructor or by buildPageRecords, supplies the
			// content id, version, page size and print margins.
			Notebook sourceInfo = this.sourceNotebook;
			String annotationTitle = this.noteName;
			Notebook annotationInfo = new Notebook();
			annotationInfo.contentId = sourceInfo.contentId;
			annotationInfo.fileName = annotationTitle;
			annotationInfo.title = annotationTitle;
			annotationInfo.createDate = new Date();
			annotationInfo.version = sourceInfo.version;
			annotationInfo.type = "correct";
			annotationInfo.pageWidth = sourceInfo.pageWidth;
			annotationInfo.pageHeight = sourceInfo.pageHeight;
			annotationInfo.pageCount = pageSet.getPageCount();
			annotationInfo.printMarginX = sourceInfo.printMarginX;
			annotationInfo.printMarginY = sourceInfo.printMarginY;
			annotationInfo.startAddress = pageSet.getStartAddress();
			// The license address is set to the same start address as the page range.
			annotationInfo.licenseAddress = pageSet.getStartAddress();
			// The pages take startOffset 0 through stopOffset count-1. For example, 3 pages give
			// stopOffset 2.
			annotationInfo.stopAddress = new PagePosition(pageSet.getEndId()).toString();
			annotationInfo.startAddress64 = pageSet.getStartId();
			annotationInfo.stopAddress64 = pageSet.getEndId();
			annotationInfo.startOffset = 0;
			annotationInfo.stopOffset = pageSet.getPageCount() - 1;
			annotationInfo.status = NotebookStatus.Annotate;

			// An id of 0 or less from the insert aborts the save before the NoteFile row is
			// written.
			annotationInfo.id = (int)notebookStore.insert(annotationInfo);
			if(annotationInfo.id <= 0)
				throw new Exception("첨삭 문서 정보 추가 실패.");

			//------------------------------
			// 첨삭 펜 정보에 새로운 문서 등록
			//------------------------------
			bundle.fileName = this.noteName;
			// notebookId here holds the annotation notebook id, the same field buildPageRecords
			// reads back through nf.notebookId.
			bundle.notebookId = annotationInfo.id;
			// The NoteFile belongs to the annotation pen and has kind Annotate. Once its id is
			// positive, the catch block deletes it on any later failure.
			bundle.penId = annotatePen.id;
			bundle.kind = NoteKind.Annotate;
			bundle.id = (int)bundleStore.insert(bundle, NoteKind.Annotate);
			if(bundle.id <= 0)
				throw new Exception("첨삭문서 추가 실패.");

			if(cancelled) return;

			//------------------------------------
			// 첨삭 페이지 백업 (페이지 번호 필요)
			//------------------------------------
			Page exportedPage = null;
			PageData pageData = null;
			File pageFile = null;

			// The destination directory is derived from the annotation pen and the new NoteFile.
			String pageDirectory = PageData.getDirectory(annotatePen, bundle);
			File destinationDir  = new File(pageDirectory);

			for(int n=0; n<pageSet.getPageCount(); n++) {

				exportedPage = pageSet.getPage(n);

				pageData = new PageData();
				pageData.type = PageType.Annotate;
				pageData.pageAddress = exportedPage.getPageAddressText();
				pageData.pageAddress64 = exportedPage.getPageAddress();
				pageData.uuid = UUID.randomUUID().toString();

				pageFile = new File(destinationDir, exportedPage.getFileName());

				// Each exported file is moved out of the temp directory, and a failed move aborts
				// the save.
				if(!FileUtils.moveFile(
						new File(exportedPage.getFilePath()), pageFile)) {

					throw new Exception("첨삭 파일 임시 -> 원래 복사 실패");
				}

				pageData.filePath = pageFile.getPath();
				pageData.penId = annotatePen.id;
				// The page row is linked to the new NoteFile. The extra rows below are written
				// only when this insert returns a positive id.
				pageData.id = (int)pageDataStore.insertPage(pageData, bundle);

				if(pageData.id > 0) {

					// The entries at index n, built by buildPageRecords, describe the source page
					// behind pageSet page n.
					long address = ((Long)this.pageAddresses.get(n)).longValue();
					int pageNo = ((Integer)this.pageNumbers.get(n)).intValue();
					Date pageDate = (Date)this.pageDates.get(n);

					// A zero source address or a missing date aborts the whole save at this page.
					if(pageDate == null || 0L == address) {
						throw new Exception("첨삭 데이터 등록 실패");
					}

					if(pageDate != null) {
						// Links the new page to the source pen and notebook and to the source
						// page's address, number and date.
						annotationStore.insertPageData(
								this.sourcePen, 
								this.sourceNotebook, 
								address, 
								pageNo, 
								pageDate, 
								pageData);
					}
					DocumentPage documentPage = new DocumentPage();
					documentPage.notebookId = annotationInfo.id; // 문서 일련번호
					documentPage.pageAddress = exportedPage.getPageAddressText();
					documentPage.pageAddress64 = exportedPage.getPageAddress();
					// pageNumber and displayNumber carry the 0-based page number and the 1-based
					// order. For the third page that is 2 and 3.
					documentPage.pageNumber = n; // 페이지 번호
					documentPage.displayNumber = n+1; // 페이지 순번

					// Add Page Info to Store.
					documentPageStore.insert(documentPage);

					// The image record built by buildPageRecords is reused and rebound to the new
					// notebook and the new page address.
					DocumentImage image = (DocumentImage)this.pageImages.get(n);
					image.notebookId = annotationInfo.id; // 문서 일련번호
					image.pageAddress = exportedPage.getPageAddressText();
					image.pageAddress64 = exportedPage.getPageAddress();
					image.pageNumber = n; // 페이지 번호
					image.displayNumber = n+1; // 페이지 순번

					// Single mode copies the image file to a path built from the new notebook and
					// page address. Batch mode keeps the stored path as it is.
					if(!isBatch) {
						File file = new File(image.path);
						if(file.exists()) {
							String capturePath = DocumentImage.buildImagePath(
									annotationInfo, exportedPage.getPageAddress());
							AppLog.logErrorFormat("destImagePath : %s", capturePath);
							file = FileUtils.copyFile(file, new File(capturePath));

							image.path = file.getPath();
						}
					}
					imageStore.replaceImage(annotationInfo.id, image);
				}
			}

			// The next annotation starts one past this set's end id; for example, an end id of 102
			// gives 103.
			sessionState.setAnnotatePatternAddress(pageSet.getEndId()+1);

			if(listener != null) listener.onSuccess();
		} catch(Exception ex) {
			// A positive bundle.id means the NoteFile insert succeeded, so that row is removed
			// before the error is reported.
			if(bundle != null && bundle.id > 0) {
				bundleStore.delete(bundle.id);
			}
			if(listener != null) listener.onError(ex);
		} finally {
			// Every return after a cancel reaches this point, as does a cancel that arrives after
			// the last check.
			if(cancelled && listener != null) listener.onCancelled();
			DotNoteManager.setTraceEnabled(AnnotateSaveTask.class.getName(), false);
		}
	}
}
