/*
 * Shows the pages of a stored note, or the temporary pages of a pen, one at a time, and lets the
 * user annotate, share, delete, back up and inspect them. pageList is filled outside these
 * methods. Message 258 wraps pageList in a DocumentPageSource and then posts 256, which sets the
 * title, the page count and the target page. Message 5 opens the current page and sets its
 * buttons; onPageChanged posts it, first loading the pen file asynchronously when the page's
 * strokes are absent. The busy and loading flags keep work from overlapping. The two broadcast
 * receivers are registered on resume and dropped in onPause, which also saves any open
 * annotations.
 */
package com.minobex.android.dotnote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.minobex.android.R;
import com.minobex.android.dotnote.AnnotateListener;
import com.minobex.android.dotnote.ExportTask;
import com.minobex.android.dotnote.OutputType;
import com.minobex.android.dotnote.SaveNoteTask;
import com.minobex.android.dotnote.SessionState;
import com.minobex.android.dotnote.ViewMode;
import com.minobex.android.dotnote.adapter.DocumentPageSource;
import com.minobex.android.dotnote.database.AudioInfoDao;
import com.minobex.android.dotnote.database.DocumentDataDao;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.model.AnnotatePageData;
import com.minobex.android.dotnote.model.PageAudio;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.android.dotnote.model.NoteFile;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PageType;
import com.minobex.android.dotnote.ui.PanelSide;
import com.minobex.document.PenDocument;
import com.minobex.document.export.AudioInfo;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.Stroke;
import com.minobex.util.DateTimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class MyBoxViewerActivity extends BaseViewerActivity {

	/**
	 * Cached switch table from ViewMode ordinal to the case numbers that isDataChanged switches
	 * on; it is built once, on first use.
	 */
	private static int[] viewTypeOrdinals;

	/**
	 * Fills the table lazily. Each store sits in its own try, so a ViewMode constant that is
	 * absent at run time leaves its slot at 0, which no case matches. For example DocumentAnnotate
	 * maps to 4, which isDataChanged treats as a document mode.
	 */
	private static int[] buildViewTypeOrdinals() {
		int[] ret = viewTypeOrdinals;
		if (null == ret) {
			ret = new int[ViewMode.values().length];

			try {
				ret[ViewMode.Document.ordinal()] = 2;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ret[ViewMode.DocumentAnnotate.ordinal()] = 4;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ret[ViewMode.DocumentAnnotateBackup.ordinal()] = 5;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ret[ViewMode.DocumentBackup.ordinal()] = 3;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ret[ViewMode.None.ordinal()] = 1;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ret[ViewMode.OutBoxOld.ordinal()] = 10;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ret[ViewMode.OutBoxRecent30.ordinal()] = 8;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ret[ViewMode.OutBoxRecent7.ordinal()] = 9;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ret[ViewMode.OutBoxToday.ordinal()] = 7;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ret[ViewMode.TempPages.ordinal()] = 6;
			} catch (NoSuchFieldError ignored) {
			}
			viewTypeOrdinals = ret;
		}
		return ret;
	}

	/**
	 * Builds a PenDocument for the current page. If that page has audio records, it adds the pen
	 * file of every page linked to those audio records and one AudioInfo per record; otherwise it
	 * adds only the current page's pen file. loadPendingPages runs last in both branches, after
	 * every file is added. pageAdapter2 must be set.
	 */
	@Override
	protected final PenDocument createDocument() {
		PenDocument document = null;
		PageData pageHandle = pageAdapter2
				.getDocumentItem(getCurrentPage());
		AudioInfoDao audioInfoDao = new AudioInfoDao(getApplicationContext());
		ArrayList<PageAudio> audioRecords = audioInfoDao
				.findByPageData(pageHandle.id);

		document = new com.minobex.document.PenDocument();

		if (audioRecords != null && audioRecords.size() > 0) {
			// 오디오에 연결된 페이지들의 펜 파일 추가
			ArrayList<Integer> pageIdxList = audioInfoDao
					.findPageDataIdsByAudioIds(audioRecords);

			if (pageIdxList != null && pageIdxList.size() > 0) {
				PageDb pageDb = new PageDb(getApplicationContext());
				for (Integer pageIdx : pageIdxList) {
					PageData pageThumbnail = pageDb
							.findPageByIdx(pageIdx);

					if (pageThumbnail != null) {
						document.addPenFile(pageThumbnail.pageAddress64,
								pageThumbnail.filePath);
					}
				}
			}

			// 오디오 레코드 추가
			for (PageAudio annotation : audioRecords) {
				// The final argument is the inverse of brokenLink, and playTime is narrowed to
				// int.
				AudioInfo audioInfo = new AudioInfo(annotation.audioId,
						annotation.audioFilePath, annotation.subId, annotation.address64,
						annotation.audioStartTime, annotation.pageStartTime, annotation.pageEndTime,
						(int) annotation.playTime, !annotation.brokenLink);
				document.addAudioRecord(audioInfo);
			}

			document.loadPendingPages();
		} else {
			// 현재 페이지의 펜 파일만 추가
			document.addPenFile(pageHandle.pageAddress64,
					pageHandle.filePath);
			document.loadPendingPages();
		}

		return document;
	}

	@Override
	protected final Page createDocumentInfo() {
		return null;
	}

	@Override
	protected final PenInfo createPageInfo() {
		return pen;
	}

	public static String EXTRA_DOCUMENT_DATA_IDX = "KEY_EXTRA_DOCUMENT_DATA_IDX";

	public static String EXTRA_PEN_INFO_IDX = "KEY_EXTRA_PEN_INFO_IDX";

	public static String EXTRA_BROADCAST_MYBOX_VIEW_TYPE = "KEY_EXTRA_BROADCAST_MYBOX_VIEW_TYPE";

	private ImageButton annotateButton;

	private SaveNoteTask saveTask;

	Stroke drawingStroke;

	boolean finishAfterSave;

	boolean confirmAfterSave;

	Notebook notebook = null;

	NoteFile documentFile = null;

	/**
	 * Adapter over pageList. Message 258 replaces it, and onDestroy clears and nulls it.
	 */
	DocumentPageSource pageAdapter2 = null;

	/**
	 * Page now shown. onPageChanged sets it, and save, share and the download and annotate button
	 * logic read it.
	 */
	PageData currentPage2 = null;

	/**
	 * Read by message 258 and by isDataChanged. While it is null, 258 builds no adapter and
	 * isDataChanged reports no change.
	 */
	ArrayList<PageData> pageList = null;

	int strokeCountdown = 10;

	@Override
	protected final Notebook createNotebook() {
		return notebook;
	}

	PenInfo pen = null;

	AnnotateListener annotateListener = new ViewerPenListener(this);

	/**
	 * Holds the audio records before saving so annotations are kept; with no selected items it
	 * only toggles annotation mode. finishAfter and confirmAfter are stored for the save result
	 * listener to read.
	 */
	private void saveAnnotations(boolean finishAfter, boolean confirmAfter) {
		this.finishAfterSave = finishAfter;
		this.confirmAfterSave = confirmAfter;
		ArrayList targets = this.getSelectedItems();

		if ((targets != null) && (targets.size() > 0)) {
			// onPause calls this only while annotating, so from there the toggle leaves annotation
			// mode before the save task starts.
			toggleAnnotating();
			showProgress(getString(R.string.MSG_WAITING));
			Page documentInfo = getCurrentDocumentInfo();
			// 어노테이션 저장하기 위해 홀드.
			ArrayList<com.minobex.android.dotnote.model.PageAudio> records = stopAudioAndGetRecords();
			PageData handle = currentPage2;
			saveTask = new SaveNoteTask(getApplicationContext(), handle,
					documentInfo, targets, records);
			// The listener reads finishAfterSave and confirmAfterSave, which were stored at the
			// top of this method.
			saveTask.setListener(new ViewerSaveResultListener(this));
			saveTask.start();
		} else {
			toggleAnnotating();
		}
	}

	/**
	 * Static entry point to the private saveAnnotations for code outside this class.
	 */
	static void requestSaveAnnotations(MyBoxViewerActivity activity, boolean finishAfter, boolean confirmAfter) {
		activity.saveAnnotations(finishAfter, confirmAfter);
	}

	/**
	 * Ratio of the notebook page width to the view width, e.g. a width of 2000 on a 1000-pixel
	 * view gives 2.0. Throws if notebook is null.
	 */
	static float getPageScale(MyBoxViewerActivity activity) {
		return (float) activity.notebook.pageWidth / activity.getScreenWidth();
	}

	static void clearBusy(MyBoxViewerActivity activity) {
		activity.busy = false;
	}

	private IntentFilter pageViewerFilter = new IntentFilter(
			"com.minobex.android.dotnote.activity.PageViewerActivity");

	private BroadcastReceiver pageViewerReceiver = new ViewerDataReceiver(this);

	/**
	 * Lets onPause unregister only when a registration was made; it is set just before
	 * registerReceiver is called.
	 */
	private boolean receiverRegistered = false;

	private void registerPageViewerReceiver() {
		receiverRegistered = true;
		registerReceiver(pageViewerReceiver, pageViewerFilter);
	}

	/**
	 * Toggles annotation mode: entering stores the current page as the page to annotate. endBusy
	 * runs in finally so a failure cannot leave the view busy.
	 */
	final void toggleAnnotating() {
		try {
			beginBusy(true);
			// 패널이 표시되어 있으면 숨김.
			if (isPlaybackActive())
				haltPlayback();

			// 어노테이션 중이 아니면 시작하고, 중이면 종료함.
			if (!isAnnotating()) {
				// The current page's id is stored as the page being annotated.
				startAnnotating(getStrokeViewTop(), annotateListener);
				storage.setPageDataIdx(currentPage2.id);
				annotateButton.setVisibility(View.GONE);
				setViewMode(AnnotationMode.Annotate);
			} else {
				stopAnnotating();
				annotateButton.setVisibility(View.VISIBLE);
				setViewMode(AnnotationMode.None);
			}
		} finally {
			endBusy();
		}
	}

	/**
	 * Turns the right title button into a hidden Done button, wires the annotate button and
	 * registers the page viewer receiver; onResume may register it as well.
	 */
	@Override
	protected final void initViews() {
		super.initViews();
		titleControlView.setButtonText(PanelSide.Right, R.string.MSG_BTN_DONE);
		titleControlView.setButtonVisibility(PanelSide.Right, View.INVISIBLE);
		titleControlView.setButtonListener(PanelSide.Right,
				new MyBoxViewerSaveClickListener(this));

		annotateButton = (ImageButton) findViewById(R.id.BTN_ANNOTATE_IN_VIEWER);
		annotateButton.setOnClickListener(new MyBoxViewerAnnotateClickListener(
				this));
		registerPageViewerReceiver();
	}

	@Override
	protected final void refreshViewer() {
		// Empty implement
	}

	/**
	 * Item id of the page whose info dialog was opened last; set in showDocumentInfo.
	 */
	long infoPageAddress = 0;

	/**
	 * Message 5 opens the current page and updates its buttons. Message 256 finishes binding.
	 * Message 33 deletes the page after the delete confirmation. Message 258 rebuilds the adapter
	 * from pageList and then posts 256.
	 */
	@Override
	protected final void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		switch (msg.what) {
		case 5:
			if (pageAdapter2 != null) {
				try {
					openDocument(pageAdapter2, getCurrentPage());

					// 다운로드 버튼 표시 여부 결정
					boolean bDownloadEnable = false;
					// Download is offered for a temporary page, or for a notebook page when
					// fileInfo is null or its file is missing on disk. With no currentPage2 the
					// button stays hidden.
					if (currentPage2 != null) {
						if (PageType.Temporary == currentPage2.type) {
							bDownloadEnable = true;
						} else {
							if ((notebook != null) && (fileInfo == null)) {
								bDownloadEnable = true;
							} else if ((notebook != null)
									&& (fileInfo != null)) {
								File penFile = new File(fileInfo.path);

								if (!penFile.exists()) {
									bDownloadEnable = true;
								}
							}
						}
					}

					if (bDownloadEnable) {
						setDownloadVisible(View.VISIBLE);
					} else {
						setDownloadVisible(View.GONE);
					}

					// The annotate button shows only on pages of type Annotate, and only while not
					// annotating.
					if (PageType.Annotate != currentPage2.type
							|| isAnnotating()) {
						annotateButton.setVisibility(View.GONE);
					} else {
						annotateButton.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showError(e, new ViewerBackPressRunnable(this));
				} finally {
					// resetBusy runs whatever the outcome, ending the busy state that
					// onPageChanged or the page load began.
					resetBusy();
				}
			}
			break;
		case 256:
			if ((pageAdapter2 != null) && (pageList != null)) {
				dismissConfirmDialog();

				setTitleText(this.storage.getLabel());

				// 문서 정보를 표시함.
				setPageCount(pageList.size());

				// 표시할 현재 페이지를 보여줌.
				gotoPage(getTargetPage(), false);
				// Clearing loading lets the next performTask start another bind.
				loading = false;
			}
			break;
		case 33:
			// 33 is the request code that deleteDocument passes to showConfirm.
			runWhileBusy(true, new ViewerDeletePageRunnable(this));
			break;
		case 258:
			// 데이터 가져옴.
			if (pageAdapter2 != null) {
				// The previous adapter is released before a new one takes its place.
				pageAdapter2.release();
			}

			if (pageList != null) {
				pageAdapter2 = new DocumentPageSource(this, notebook, pageList);
				sendEmptyMessage(256);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Has three outcomes. While a temporary page is shown, the downloaded page is saved (for dot
	 * maker notebooks) or reloaded by id; storage is then pointed at its note file and the viewer
	 * switches. If the notebook info changed, a message is shown and the box activity starts.
	 * Otherwise the current page is moved into documentFile and, when pageInfo is given, is
	 * redrawn through message 5.
	 */
	@Override
	public final void onDownloaded(Notebook document,
			DocumentImage pageInfo, boolean isChanged) {
		if ((currentPage2 != null)
				&& (PageType.Temporary == currentPage2.type)) { // 임시 페이지 보는 중임.
			PageData downloadedPage = null;

			if (Notebook.isDotMaker(document)) {
				downloadedPage = sessionManager.savePage(pen, document,
						getCurrentItemId());
			} else {
				downloadedPage = sessionManager.getPageById(currentPage2.id);
			}

			// 노트를 관리하기 위해 노트 컨테이너를 얻어옴.(노트파일)
			NoteFile noteFile = sessionManager
					.getNoteFileById(downloadedPage.noteFileId);
			// The view mode is chosen from the note file before its ids are stored and the viewer
			// switches.
			storage.setViewModeFor(noteFile);

			storage.setDocumentDataIdx(noteFile.id);
			storage.setPageDataIdx(downloadedPage.id);
			dispatchEmptyMessage(MESSAGE_SWITCH_TO_MY_BOX_VIEWER);
		} else if ((notebook != null) && (isChanged)) {
			Context context = getApplicationContext();
			String text = context
					.getString(R.string.MSG_DOCUMENT_INFO_CHANGED);
			showMessage(text);
			dispatchEmptyMessage(MESSAGE_START_MY_BOX_ACTIVITY);
		} else { // 단일 페이지 업데이트 경우에 해당함.
			if (currentPage2 != null) {
				// 현재 페이지 정보 업데이트. 페이지 핸들로 페이지 정보를 읽어와서 해당 뷰를 업데이트함.
				PageDb pageDb = new PageDb(this);
				pageDb.moveToDocument(currentPage2.id, documentFile);

				// 해당 뷰 데이터 업데이트.
				if (pageInfo != null) {
					pageAdapter2.setPageHandle(getCurrentPage(), pageInfo);
					// 해당 뷰 데이터 업데이트 하라고 실행시켜줌.
					sendEmptyMessage(5);
				}
			}
		}
	}

	/**
	 * Ignored while busy or when the index has no item. If the page's strokes are already loaded,
	 * the page is shown at once through message 5. Otherwise busy stays set and the pen file loads
	 * asynchronously, and the callback is given pageIndex.
	 */
	@Override
	protected final void onPageChanged(int pageIndex) {
		// 아직 실행중인 녀석이 있으면 컷트함.
		if ((busy) || (pageAdapter2 == null)
				|| (!pageAdapter2.hasItem(pageIndex))) {
			return;
		}

		// 비지 상태를 설정함.
		busy = true;

		// 동적으로 표시 중이던 화면을 업데이트함.
		refreshStrokes();

		// 페이지 레이블 업데이트
		if (!isAnnotating()) {
			showPageLabel(pageAdapter2.getPageLabel(pageIndex));
		}

		if (pageAdapter2.hasStrokeList(pageIndex)) {
			currentPage2 = (PageData) pageAdapter2.getItemObject(pageIndex);
			sendEmptyMessage(5);
			// busy is cleared here because no load is pending on this path.
			busy = false;
		} else { // 펜 파일을 불러온 뒤 콜백에서 처리함.
			beginBusy(true);
			currentPage2 = (PageData) pageAdapter2.getItemObject(pageIndex);
			sessionManager.loadPageAsync(currentPage2.filePath,
					new MyBoxViewerPageLoadCallback(this, pageIndex));
		}
	}

	/**
	 * performTask returns early while this is set; message 256 clears it.
	 */
	boolean loading = false;

	boolean busy = false;

	@Override
	protected final void performTask() {
		// 이미 I/O 중이면 무시함.
		if (loading)
			return;

		super.performTask();
		beginBusy(true);
		// Data binding runs on a new thread rather than the UI thread.
		Runnable task = new MyBoxViewerBindDataTask(this);
		Thread thread = new Thread(task);
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 49 the progress dialog is hidden before the base class handles the result.
		if (49 == requestCode) {
			hideProgress();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Leaves at once unless annotating with items selected. In that case it asks whether to save:
	 * OK runs ViewerForceSaveRunnable and cancel runs MyBoxViewerFinishTask.
	 */
	@Override
	public void onBackPressed() {
		if (!isAnnotating()
				|| (isAnnotating() && (!hasSelectedItems()))) {
			super.onBackPressed();
		} else {
			ViewerForceSaveRunnable successRunnable = new ViewerForceSaveRunnable(
					this);
			MyBoxViewerFinishTask failureRunnable = new MyBoxViewerFinishTask(
					this);

			String title = getString(R.string.MSG_ANNOTATE_COMFIRM_01_TITLE);
			String message = getString(R.string.MSG_ANNOTATE_COMFIRM_01_MESSAGE);
			showOkCancelDialog(title, message, successRunnable, failureRunnable);

		}
	}

	@Override
	protected void onDestroy() {
		if (pageAdapter2 != null) {
			pageAdapter2.clearAll();
		}

		// Messages 5, 256 and 258 check the adapter for null, so nulling it keeps later messages
		// from using it.
		pageAdapter2 = null;

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Session state is rebuilt before the UI thread message is queued, so handling that
		// message reads the fresh state.
		storage = new SessionState(getApplicationContext());

		sendEmptyMessage(MESSAGE_RUN_ON_UI_THREAD);

		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		haltPlayback();
		// 리시버 등록 해제함.
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the flag and the catch both cover that case.
			if (receiverRegistered) {
				unregisterReceiver(pageViewerReceiver);
				receiverRegistered = false;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// Open annotations are saved on pause, with no finish and no confirmation afterwards.
		if (isAnnotating()) {
			boolean finishAfter = false;
			boolean confirmAfter = false;
			saveAnnotations(finishAfter, confirmAfter);
		}

		unregisterSafely(penMessageReceiver);
		super.onPause();
	}

	private IntentFilter penMessageFilter = new IntentFilter(
			"com.minobex.bluetooth.BroadCastHandler.StreamMessage");
	/**
	 * Pen 스트림 정보를 받음.
	 */
	private BroadcastReceiver penMessageReceiver = new ViewerAnnotateReceiver(
			this);

	@Override
	protected void onResume() {
		busy = false;

		// The page viewer receiver is registered only while the screen is on; the pen stream
		// receiver is registered every time.
		if (isScreenOn()) {
			registerPageViewerReceiver();
		}

		registerReceiver(penMessageReceiver, penMessageFilter);
		super.onResume();
	}

	/**
	 * Reloads the list of pages that the current view mode shows and reports whether it differs
	 * from pageList. Document modes (cases 2 to 5) reload by the stored document id, and TempPages
	 * (case 6) reloads by pen for Temporary pages. Any other mode leaves pages null, so the result
	 * is false.
	 */
	@Override
	protected final boolean isDataChanged() {
		boolean ret = false;

		if (pageList != null) {
			DocumentDataDao documentDataDao = new DocumentDataDao(
					getApplicationContext());
			PageDb pageDb = new PageDb(
					getApplicationContext());
			NoteFile reloadedDocument = null;
			ArrayList pages = null;

			switch (buildViewTypeOrdinals()[storage.getViewMode()
					.ordinal()]) {
			case 2:
			case 3:
			case 4:
			case 5:
				reloadedDocument = documentDataDao
						.queryById(storage.getDocumentDataIdx());
				pages = pageDb.listPagesByDocument(reloadedDocument.id, null,
						"PAGE_ADDRESS64");
				break;
			case 6:
				pages = pageDb
						.listPagesByPen(storage.getPenInfoIdx(),
								PageType.Temporary,
								"PAGE_ADDRESS64");
				break;
			}

			// Compares only when no documentFile is set or it matches the reloaded document. A
			// reloaded list of another length counts as a change; otherwise both lists are sorted
			// first so index i pairs the same position, and a differing id or date at any
			// index counts as a change.
			if ((documentFile == null)
					|| ((reloadedDocument != null) && (documentFile.id == reloadedDocument.id))) {
				// Example: pageList ids 3 and 5 against reloaded ids 3, 5 and 7 give sizes 2 and
				// 3, so the result is true before the loop runs. An empty list on either side
				// reports no change.
				if ((pages != null) && (pageList.size() > 0)
						&& (pages.size() > 0)) {
					// Sorting reorders pageList itself, so later readers see it sorted.
					Collections.sort(pageList);
					Collections.sort(pages);

					ret = pageList.size() != pages.size();
					for (int i = 0; !ret && i < pageList.size(); i++) {
						PageData original = (PageData) pageList
								.get(i);
						PageData changed = (PageData) pages
								.get(i);

						if (original.id != changed.id) {
							ret = true;
							break;
						}

						if (original.getDate().compareTo(
								changed.getDate()) != 0) {
							ret = true;

							break;
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Keeps the screen on and shows progress while ExportTask exports currentPage2 in the given
	 * format; ViewerShareResultListener receives the outcome.
	 */
	@Override
	protected final void sharePage(OutputType outputType) {
		// 다이얼로그 올려놓고.
		showProgress(getString(R.string.MSG_WAITING));
		setKeepScreenOn(true);
		this.syncWorker = new ExportTask(getApplicationContext(), currentPage2,
				outputType);
		this.syncWorker.setCallback(new ViewerShareResultListener(this));
		this.syncWorker.start();
	}

	@Override
	protected final void annotateDocument() {
		super.annotateDocument();
		String message = getString(R.string.MSG_FORMAT_ANNOTATE_PAGE);
		String title = getString(R.string.MSG_NOTICE);
		showOkCancelDialog(title, message,
				new ViewerAnnotateStartRunnable(this), null);
	}

	@Override
	protected final void deleteDocument() {
		super.deleteDocument();

		String message = getString(R.string.MSG_FORMAT_DELETE_PAGE);
		// Request code 33 matches case 33 in dispatchMessage.
		showConfirm(message, null, 33, 0);
	}

	@Override
	protected final void backupDocument() {
		super.backupDocument();
		String format = getString(R.string.MSG_FORMAT_ARCHIVE_PAGE);

		String title = getString(R.string.MSG_NOTICE);
		showOkCancelDialog(title, format,
				new ViewerBackupStartRunnable(this), null);
	}

	/**
	 * Builds a list dialog of page details. For an annotated page it lists the annotating pen (its
	 * name, or its serial when the name is empty) with the creation date, then the modified date
	 * or an error text, then the source document with its page number. A missing AnnotatePageData
	 * ends the method with no dialog. For any other page it lists the pen with the modified or
	 * else created date, then the notebook name with the page's number, or 0 when not found. Any
	 * exception is only printed.
	 */
	@Override
	protected final void showDocumentInfo() {
		try {
			infoPageAddress = getCurrentItemId();

			PageData pageData = (PageData) pageAdapter2.getItemObject(getCurrentPage());

			if (pageData == null) {
				throw new Exception("pageData is not exists");
			}
			
			ArrayList<String> pageInfoList = new ArrayList<String>();

			if(pageData.isAnnotated()) {
				AnnotatePageData pageInfo = sessionManager.getAnnotatePageData(pageData.id);
				if(pageInfo == null) {
					return;
				}
				
				pageInfoList.add(String.format("%s : %s\n\t(%s)", 
						getString(R.string.MSG_PAGE_INFO_TITLE_04), 
						TextUtils.isEmpty(pageInfo.penName) ? pageInfo.penSerial : pageInfo.penName, 
						DateTimeUtils.formatDefault(pageInfo.createDate)));
				pageInfoList.add(String.format("%s : %s", getString(R.string.MSG_PAGE_INFO_TITLE_05), 
						pageData.modifiedDate == null ? getString(R.string.MSG_PAGE_INFO_ERROR_01) : DateTimeUtils.formatDefault(pageData.modifiedDate)));
				
				pageInfoList.add(String.format("%s : %s [p%d]", getString(R.string.MSG_PAGE_INFO_TITLE_06), 
						pageInfo.documentName, pageInfo.displayNumber));
			} else {
				pageInfoList.add(String.format("%s : %s\n\t(%s)", 
						getString(R.string.MSG_PAGE_INFO_TITLE_01), 
						pen == null ? "" : pen.getDisplayName(), 
						DateTimeUtils.formatDefault(pageData.modifiedDate == null ? pageData.createdDate : pageData.modifiedDate)));
			
				com.minobex.android.dotnote.model.DocumentPage page = null;
				// The page is looked up only for a positive current item id; otherwise it stays
				// null and the number shows as 0.
				if (notebook != null && getCurrentItemId() > 0) {
					page = notebook.getPage(pageData.pageAddress64);
				}
	
				if (notebook == null) {
					pageInfoList.add(String.format("%s : %s", getString(R.string.MSG_PAGE_INFO_TITLE_02), getString(R.string.MSG_PAGE_INFO_ERROR_02)));
				} else {
					pageInfoList.add(String.format("%s : %s [p%d]", getString(R.string.MSG_PAGE_INFO_TITLE_02), notebook.getName(), page == null ? 0 : page.displayNumber));
				}
			}
	
			// playTime is summed once per distinct audioFilePath, and the date shown is that of
			// the last record. Example: records with paths a, a and b and play times 10, 10 and 5
			// give a total of 15.
			ArrayList<PageAudio> annotations = sessionManager.getPageAudios(pageData.id);
			if (annotations != null && annotations.size() > 0) {
				long duration = 0;
				Vector<String> names = new Vector<String>();
				
				Date updateDate = null;
				
				for (int i = 0; i < annotations.size(); i++) {
					PageAudio annotateInfo = annotations.get(i);
					if(!names.contains(annotateInfo.audioFilePath)) {
						duration += annotateInfo.playTime;
						names.add(annotateInfo.audioFilePath);
					} 
					updateDate = i == annotations.size() - 1 ? annotateInfo.createDate : updateDate;
				}
	
				pageInfoList.add(String.format(getString(R.string.MSG_PAGE_INFO_FORMAT_01), 
						getString(R.string.MSG_PAGE_INFO_TITLE_03),
						DateTimeUtils.formatDuration(getApplicationContext(), duration),
						DateTimeUtils.formatDefault(updateDate)));
			} else {
				pageInfoList.add(String.format("%s : %s", getString(R.string.MSG_PAGE_INFO_TITLE_03), getString(R.string.MSG_PAGE_INFO_ERROR_03)));
			}
	
			showListDialog("> " + getString(R.string.MSG_DIALOG_INFO_TITLE), (String[]) pageInfoList.toArray(new String[pageInfoList.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
