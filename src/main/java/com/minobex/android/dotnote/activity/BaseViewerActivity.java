/*
 * Base screen for viewing one pen-ink page at a time: it opens a page from a PageSource, loads its
 * strokes into a PenStrokeSurfaceView, replays them over time through a PlaybackController and
 * records audio during annotation through a RecordManager. Subclasses supply the document, page
 * data and page-change handling through the abstract factories and hooks. UI updates run through
 * dispatchMessage on integer codes, such as 80 to set the play duration, 81 to start the play
 * control, 82 to reset it, 83 and 84 to show the play or pause button and 85 to show the page
 * number. Menu actions first refuse to run while playback is active, throwing an exception that
 * onMenuItemSelected turns into an error display.
 */
package com.minobex.android.dotnote.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.base.RecordManager;
import com.minobex.android.base.StateListener;
import com.minobex.android.base.UiHelper;
import com.minobex.android.dialog.DownloadResultCallback;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.OutputType;
import com.minobex.android.dotnote.adapter.PageSource;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.ui.CPlayControlView;
import com.minobex.android.dotnote.ui.CRecordControlView;
import com.minobex.android.dotnote.ui.PanelSide;
import com.minobex.android.dotnote.ui.PenStrokeSurfaceView;
import com.minobex.android.dotnote.ui.PlaybackController;
import com.minobex.android.dotnote.ui.PlaybackListener;
import com.minobex.android.dotnote.ui.PlayControlListener;
import com.minobex.android.dotnote.ui.LifecycleListener;
import com.minobex.android.dotnote.ui.RecordEventListener;
import com.minobex.android.dotnote.ui.RecordState;
import com.minobex.android.ui.OnSizeChangedListener;
import com.minobex.android.ui.TouchListener;
import com.minobex.document.PenDocument;
import com.minobex.document.export.DocumentInfo;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.Stroke;
import com.minobex.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lombok.SneakyThrows;

public abstract class BaseViewerActivity extends BaseTouchActivity implements DownloadResultCallback {
    /*
     * Layout
     */
    View infoContainer;
    TextView infoText;
    View flipContainer;
    ImageView flipIconPrev;
    ImageView flipIconNext;
    int flipState;
    PenStrokeSurfaceView strokeView;
    PlaybackController playbackController;
    /**
     * Read in onPause: when set, the full stroke set and page settings are put back on the surface
     * after playback stops, and the flag is cleared.
     */
    boolean needsRedraw = false;
    PageSource pageAdapter;
    int pageCount = 0;
    /**
     * -1 until the first changePage; gotoPage compares against it and records the chosen page in
     * targetPage.
     */
    private int currentPage = -1;
    private int targetPage = 0;
    protected Notebook pageInfo;
    protected DocumentImage fileInfo;
    AnnotationMode viewMode;
    private ImageButton downloadButton;
    /*
     * Annotation Control, Audio Recorder, File Info
     */
    private FrameLayout playContainer;
    CPlayControlView playControl;
    /**
     * Filled by addSelectedItem; it is null rather than empty once clearSelectedItems runs.
     */
    private ArrayList annotations;
    RecordManager audioRecorder;
    CRecordControlView recordControl;
    private FrameLayout recordContainer;
    ImageView annotateStateIcon;
    ImageView annotateAudioIcon;
    /**
     * Each listener is built with this activity while the fields initialise and is wired to its
     * view or controller in initViews.
     */
    PlaybackListener playbackListener = new ViewerEventListener(this);
    OnSizeChangedListener sizeListener = new PlayToggleListener(this);
    TouchListener touchListener = new GestureListener(this);
    LifecycleListener surfaceListener = new SurfaceLifecycleListener(this);
    PlayControlListener playControlListener = new ScrubListener(this);
    StateListener recorderListener = new RecordStartListener(this);
    RecordEventListener recordListener = new RecordListener(this);
    private PenDocument document;
    Page documentInfo;
    /*
     * Lock, State
     */
    Object pageLock = new Object();
    /**
     * Guards ensureDocumentLoaded; openDocument clears it so each newly opened page loads afresh.
     */
    private boolean pageLoaded = false;

    // ~ Message Action
    private void showMessage(String message, boolean infoMode) {
        postToUi(new ShowMessageTask(this, message, infoMode));
    }

    // Hides the info container if it is currently shown
    static void hideInfoIfVisible(BaseViewerActivity activity) {
        if(activity.infoContainer.getVisibility() == View.VISIBLE) {
            activity.postToUi(new HideInfoTask(activity));
        }
    }

    static void ensureDocumentLoaded(BaseViewerActivity activity) {
        activity.ensureDocumentLoaded();
    }

    final void showPageLabel(String label) {
        titleControlView.setInfo(label);
    }

    final void showPageIndicator(String text) {
        showMessage(text, true);
    }

    final void showScrollbar() {
        // The page_viewer layout has no scroll bar; the pan itself shows the position.
    }

    /**
     * The document and page come from the subclass factories, replacing any values openDocument
     * took from the adapter. With no document the page is used as an image background; with a
     * document but no page, the page is looked up by the current item id, and an IOException only
     * prints its trace.
     */
    private void ensureDocumentLoaded() {
        if(!pageLoaded) {
            this.document = createDocument();
            this.documentInfo = createDocumentInfo();
            // Load document as content or image background.
            if(null == document) {
                // Load file as image background
                playbackController.setPage(documentInfo);
            } else if(null == documentInfo){
                try {
                    this.documentInfo = document.getPageByAddress(getCurrentItemId());
                    playbackController.setDocument(document, documentInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Load document as content
                playbackController.setDocument(document, documentInfo);
            }
            // pageLoaded is set only when page data was found, so a failed load is tried again on
            // the next call, for example from showAt; message 80 resets the play control to this
            // page's total time, narrowed to int.
            if(null != documentInfo) {
                // Init surface with inked strokes
                this.strokeView.setStrokes(documentInfo.getAllStrokes());
                // Reset time view
                sendObjectMessage(80, (int) documentInfo.getTotalTime());
                this.pageLoaded = true;
            }
        }
    }
    
    private void changePage(int position) {
        AppLog.logErrorFormat("checkChangePage, m_nCurrentPosition : %d", this.currentPage);
        // Pan and zoom return to identity before the index moves, so the new page opens unzoomed,
        // and playback and workers are stopped before the subclass hook onPageChanged runs.
        this.panX = this.panY = 0;
        this.prevScale = this.scale = 1.0f;
        this.currentPage = position;
        haltPlayback();
        stopWorkers();
        onPageChanged(position);
    }
    
    @SneakyThrows
    private void checkNotBusy(String reason) {
        // Busy means playback is active.
        if(null != playbackController && playbackController.isActive())
            throw new Exception(reason);
    }

    protected final long getCurrentItemId() {
        // Uses currentPage as the adapter index, so it depends on changePage having run first.
        return pageAdapter.getPageId(currentPage);
    }

	protected final void refreshStrokes() {
	    // Clear drawing buffer
	    if(null != strokeView)
	        strokeView.reset();
	    // Redraw frame
	    this.strokeView.redrawIfRunning();
	}

	protected abstract void onPageChanged(int currentPage);

	protected abstract PenDocument createDocument();
	protected abstract Page createDocumentInfo();
	
	protected final Page getCurrentDocumentInfo() {
	    // Falls back to the adapter's page at currentPage while no page data is loaded.
	    return this.documentInfo == null ? pageAdapter.getDocument(currentPage) : documentInfo;
	}
    
	protected final void startPlayback() {
        runWhileBusy(true, new StartPlaybackTask(this));
    }

	protected final void haltPlayback() {
        // Release annotation player
        if(null != this.playbackController  && this.playbackController.isActive()) {
            this.playbackController.halt();
        }
	}

	protected final void pausePlaybackByUser() {
		pausePlayback(true);
	}

	/**
	 * Ends a pause made by the user: the play button, pressed while paused, resumes playback and
	 * shows the pause button again through message 84.
	 */
	protected final void resumePlayback() {
        this.playbackController.resume();
        sendEmptyMessage(84);
	}

	/**
	 * Resumes playback after a seek.
	 */
	protected final void resumeAfterSeek() {
        this.playbackController.seekDone();
        sendEmptyMessage(84);
	}

	/**
	 * @return the annotations
	 */
	protected final ArrayList getSelectedItems() {
	    return annotations;
	}

	/**
	 * The list is emptied and then nulled, so hasSelectedItems turns false and the next
	 * addSelectedItem starts a new list.
	 */
	protected final void clearSelectedItems() {
        if(null != this.annotations) {
            this.annotations.clear();
        }
        this.annotations = null;
	}

	protected final boolean hasSelectedItems() {
	    return null != this.annotations && 0 != this.annotations.size();
	}
	
	protected final ArrayList stopAudioAndGetRecords() {
        // A paused recording counts as well; the control is set to Stop before the recorder stops,
        // and the segments are returned whether or not anything was stopped.
        if(audioRecorder.isBusy() || audioRecorder.isPaused()) {
            recordControl.setState(RecordState.Stop);
            audioRecorder.stop();
        }
        return audioRecorder.getSegments();
	}

	protected final void releaseRecorder() {
	    // Clears the recorded segments but keeps the recorder itself.
	    if(null != audioRecorder)
	        audioRecorder.clearSegments();
	}
	protected abstract PenInfo createPageInfo();

	protected abstract Notebook createNotebook();

    /**
     * Offers two export choices in a list dialog, and ExportFormatListener handles the pick.
     */
    protected void shareDocument() {
        checkNotBusy(getString(R.string.MSG_SHARE_ACTION_ERROR_01));
        UiHelper.showListDialog(this, "> " + getString(R.string.MSG_DIALOG_SHARE_TITLE), new String[] { 
                getString(R.string.MSG_DIALOG_SHARE_ITEM_01),
                getString(R.string.MSG_DIALOG_SHARE_ITEM_02)  }, 
                new ExportFormatListener(this));
    }
    
    protected abstract void showDocumentInfo();

    /**
     * The base versions of these menu actions only refuse while playback is active; subclasses
     * override them to do the work.
     */
    protected void deleteDocument() {
        checkNotBusy(getString(R.string.MSG_DELETE_ACTION_ERROR_01));
    }

    protected void backupDocument() {
        checkNotBusy(getString(R.string.MSG_BACKUP_ACTION_ERROR_01));
    }
    
    protected void annotateDocument() {
        checkNotBusy(getString(R.string.MSG_ANNOTATE_ACTION_ERROR_01));
    }
    
    @SneakyThrows
    protected final void downloadDocument() {
        checkNotBusy(getString(R.string.MSG_DOWNLOAD_ACTION_ERROR_01));
        // Item ids of zero or below are rejected before any network step; the confirmation text
        // and ShowDownloadTask are then handed to runIfNetworkAvailable.
        if(0 >= this.getCurrentItemId())
            throw new Exception("잘못된 접근 입니다.");
        String message = getString(R.string.MSG_CONFIRM_DOWNLOAD_DOCUMENT);
        runIfNetworkAvailable(new ShowDownloadTask(this), message);
    }

    protected final boolean isAudioRecording() {
        return null == this.audioRecorder ? false : this.audioRecorder.isBusy();
    }
    
    protected final boolean isPlaybackActive() {
        return null == this.playbackController ? false : this.playbackController.isActive();
    }

    protected final int getStrokeViewTop() {
        Rect rect = new Rect();
        // Takes the on-screen top of the stroke view when any part of it is visible, otherwise the
        // parent's top within its own parent.
        return strokeView.getGlobalVisibleRect(rect) ? rect.top : ((View) strokeView.getParent()).getTop();
    }
	
	@Override
	protected void initViews() {
		// super.initViews runs first so the gesture detectors and transform exist before the views
		// are bound.
		super.initViews();
        this.infoContainer = findViewById(R.id.VIEW_INFO_CONTAINER);
        this.infoText = (TextView) findViewById(R.id.TV_INFO_DESC);
        // setTextSize with a bare number uses sp: screens above 160 dpi get 16, the rest 28.
        if(160 < this.displayMetrics.densityDpi)
            this.infoText.setTextSize(16);
        else
            this.infoText.setTextSize(28);
        this.flipContainer = findViewById(R.id.VIEW_FLIP_CONTAINER);
        this.flipIconPrev = (ImageView) findViewById(R.id.VIEW_FLIP_ICON_PREV);
        this.flipIconNext = (ImageView) findViewById(R.id.VIEW_FLIP_ICON_NEXT);
        this.strokeView = (PenStrokeSurfaceView) findViewById(R.id.PEN_STROKE_SURFACE_VIEW);
        this.strokeView.setListener(surfaceListener);
        // Back button in the title bar
		this.titleControlView.setButtonText(PanelSide.Left, R.string.MSG_BTN_PRE);
		this.titleControlView.setButtonListener(PanelSide.Left, new BackClickListener(this));
        this.playbackController = new PlaybackController(getApplicationContext());
	    this.playbackController.setListener(playbackListener);
		// Playback controls for preview mode(full screen)
		this.playContainer = (FrameLayout) findViewById(R.id.VIEWER_BOTTOM_PLAY);
		this.playControl = new CPlayControlView(this, playControlListener);
		playContainer.addView(playControl);
        this.downloadButton = (ImageButton) findViewById(R.id.BTN_DOWNLOAD_IN_VIEWER);
        downloadButton.setOnClickListener(new DownloadClickListener(this));
		// Playback controls for annotation mode
		this.recordControl = new CRecordControlView(this);
		this.recordContainer = (FrameLayout) findViewById(R.id.VIEW_RECORD_FRAME);
		this.recordContainer.addView(recordControl);
		// The record controls start hidden and in the None state; setViewMode shows them for the
		// annotate modes.
		this.recordContainer.setVisibility(View.GONE);
		this.recordControl.setListener(recordListener);
		this.recordControl.setState(RecordState.None);
		// Audio recorder
		this.audioRecorder = new RecordManager();
		this.audioRecorder.setBasePath(AppPaths.audioDir);
	    this.audioRecorder.setListener(recorderListener);
	    this.annotateStateIcon = (ImageView) findViewById(R.id.IMG_ANNOTATE_STATE);
	    this.annotateAudioIcon = (ImageView) findViewById(R.id.IMG_ANNOTATE_AUDIO_STATE);

		// Register event listeners
		setListener(touchListener);
		setLayoutListener(sizeListener);
	}
	/**
	 * Out-of-range pages wrap: with pageCount 5, page 5 becomes 0 and page -1 becomes 4.
	 * targetPage changes only when the page differs from currentPage, and a fast flip only records
	 * the target, leaving changePage to the caller.
	 */
	public final void gotoPage(int page, boolean forFastFlip) {
        if (page > pageCount - 1) {
            page = 0;
        } else if (page < 0) {
            page = pageCount - 1;
        }
        if (this.currentPage != page) {
            this.targetPage = page;
        }

        if (!forFastFlip)
            changePage(this.targetPage);
	}

	protected final void playAtTime(long newPosition) {
        runWhileBusy(true, new SeekTask(this, newPosition));
	}

	@Override
	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
		// Download request: when the current item id lies outside the notebook from
		// createNotebook, the session manager's notebook for that id is used instead.
		case 1:
			Notebook info = createNotebook();
			Long itemId = getCurrentItemId();
			if (null != info && !info.isWithin(itemId))
				info = sessionManager.getDocumentByTime(itemId);
			createPageInfo();
			showDownloadDialog(info, itemId, this);
			break;

		case 129:
			this.recordControl.setState(RecordState.Start);
			break;

		case 131:
			showLongToast(getString(R.string.MSG_RECORD_ERROR_01));
			this.recordControl.setState(RecordState.Stop);
			break;

		case 132:
			// The recorder's elapsed time arrives as a Long in msg.obj.
			long elapsed = (Long) msg.obj;
			this.recordControl.setElapsedTime(elapsed);
			break;

		case 85:
			// msg.obj is 1-based: page 3 of 10 shows the message 3 / 10 and, outside
			// MyBoxViewerActivity, the title [3/10].
			int pageNumber = (Integer) msg.obj;
			showMessage(String.format("%d / %d", pageNumber, this.pageCount), true);
			
			// Here msg.obj is a 1-based page number; MyBoxViewerActivity shows the adapter label
			// of index number - 1.
			if(this instanceof MyBoxViewerActivity) {
                showPageLabel(pageAdapter.getPageLabel(pageNumber - 1));
			} else {
                setTitleText(String.format("[%d/%d]", pageNumber, this.pageCount));
			}
			break;

        case 80:
            // The total time arrives as an Integer, and the position restarts at 0 with the new
            // duration.
            int totalTime = (Integer) msg.obj;
            this.playControl.setDuration((long) totalTime);
            this.playControl.setPosition(0L);
            break;

		case 84:
            this.playControl.showPauseButton();
			break;

		case 81:
		    // The screen stays on from message 81 until message 82 turns it off.
		    setKeepScreenOn(true);
		    int time = ((Integer) msg.obj).intValue();
            this.playControl.startPlayback(time);
			break;

        case 82:
            setKeepScreenOn(false);
            this.playControl.resetPlayback();
            break;

        case 83:
            this.playControl.showPlayButton();
            break;
		}
		// Every message, handled here or not, also reaches the parent dispatcher.
		super.dispatchMessage(msg);
	}

    protected final void openDocument(PageSource adapter, int position) {
        // Returns without change when the adapter or the stroke view is missing.
        if(null == adapter || null == strokeView)
            return;
        if(null != strokeView)
            strokeView.reset();
        this.pageLoaded = false;
        this.pageAdapter = adapter;
        this.pageInfo = adapter.getNoteBook(position);
        this.fileInfo = adapter.getPageHandle(position);
        this.document = adapter.getRenderer(position);
        this.documentInfo = adapter.getDocument(position);
        DocumentInfo sectionInfo = null != this.documentInfo ? this.documentInfo.getSection() : null;
        // When the adapter has no notebook, one is built from the page's section so the surface
        // still gets size, print margins and an identifier.
        if(null == this.pageInfo && null != sectionInfo) {
            this.pageInfo = new Notebook();
            this.pageInfo.pageWidth = sectionInfo.getWidth();
            this.pageInfo.pageHeight = sectionInfo.getHeight();
            this.pageInfo.printMarginX = sectionInfo.getMarginX();
            this.pageInfo.printMarginY = sectionInfo.getMarginY();
            this.pageInfo.fileGuid = sectionInfo.getVersion();
            AppLog.logErrorFormat("m_DocumentInfo.File_Guid : %s", this.pageInfo.fileGuid);
        }
        // A background image comes from the page's background path only when the adapter gave none
        // and the file exists.
        if(null == this.fileInfo && null != documentInfo && !TextUtils.isEmpty(this.documentInfo.getBackground())) {
            File bg = new File(this.documentInfo.getBackground());
            if(bg.exists()) {
                this.fileInfo = new DocumentImage();
                this.fileInfo.path = bg.getPath();
            }
        }
        // Page
        this.strokeView.setPage(pageInfo);
        this.strokeView.setPageSettings(fileInfo);
        // Load document content
        ensureDocumentLoaded();
        // Notify background redraw
        strokeView.redrawIfRunning();
        // While annotating, the strokes drawn so far are laid over the new page.
        if(this.isAnnotating()) {
            strokeView.addOverlayStrokes(this.annotations);
        }
        postToUi(new PageIndicatorTask(this, position));
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viewer_menu, menu);
		return super.onCreateOptionsMenu(menu);
    }

    protected final void setViewMode(AnnotationMode mode) {
        this.viewMode = mode;
        // None shows the title and playback controls and hides the record controls; both annotate
        // modes do the reverse and differ only in the annotate caption.
        switch (mode) {
        case None:
            this.titleControlView.setVisibility(View.VISIBLE);
            this.titleControlView.setTitle(storage.getLabel());
            this.titleControlView.setTitleVisibility(View.VISIBLE);
            this.titleControlView.setInfoVisibility(View.VISIBLE);
            this.annotateStateIcon.setVisibility(View.GONE);
            this.annotateAudioIcon.setVisibility(View.GONE);
            this.playControl.setFullscreenMode(View.VISIBLE);
            this.playContainer.setVisibility(View.VISIBLE);
            this.recordControl.setFullscreenMode(View.GONE);
            this.recordContainer.setVisibility(View.GONE);
            break;
        case Annotate:
            this.titleControlView.setVisibility(View.VISIBLE);
            this.titleControlView.setAnnotate(getString(R.string.MSG_ANNOTATE_ING));
            this.titleControlView.setAnnotateVisibility(View.VISIBLE);
            this.titleControlView.setButtonVisibility(PanelSide.Right, View.VISIBLE);
            this.playControl.setFullscreenMode(View.GONE);
            this.playContainer.setVisibility(View.GONE);
            this.recordControl.setFullscreenMode(View.VISIBLE);
            this.recordContainer.setVisibility(View.VISIBLE);
            break;
        case AnnotateRecording:
            this.titleControlView.setVisibility(View.VISIBLE);
            this.titleControlView.setAnnotate(getString(R.string.MSG_ANNOTATE_RECORD_ING));
            this.titleControlView.setAnnotateVisibility(View.VISIBLE);
            this.titleControlView.setButtonVisibility(PanelSide.Right, View.VISIBLE);
            this.playControl.setFullscreenMode(View.GONE);
            this.playContainer.setVisibility(View.GONE);
            this.recordControl.setFullscreenMode(View.VISIBLE);
            this.recordContainer.setVisibility(View.VISIBLE);
            AppLog.logErrorFormat("SetAnnotateState, m_vRecordContainer, GONE");
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews because initViews looks up its views by id.
        setContentView(R.layout.page_viewer);
        initViews();
    }
    
    @Override
    protected void onDestroy() {
        // Stop stream
        if(null != playbackController)
            playbackController.release();
        playbackController = null;
        // Stop audio
        if(audioRecorder.isBusy() || audioRecorder.isPaused())
            audioRecorder.stop();
        this.audioRecorder = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Left and right step one page with wrap-around: gotoPage only records the target and
        // changePage then opens it; super still receives every key.
        case KeyEvent.KEYCODE_DPAD_LEFT:
            gotoPage(currentPage - 1, true);
            changePage(this.targetPage);
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            gotoPage(currentPage + 1, true);
            changePage(this.targetPage);
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Busy checks and downloadDocument throw; any exception is shown through showError instead
        // of leaving the handler.
        try {
            switch (item.getItemId()) {
            case R.id.menu_do_info:
                showDocumentInfo();
                break;
            case R.id.menu_do_share:
                shareDocument();
                break;
            case R.id.menu_do_annotate:
                annotateDocument();
                break;
            case R.id.menu_do_delete:
                deleteDocument();
                break;
            case R.id.menu_do_backup:
                backupDocument();
                break;
            case R.id.menu_do_download:
                downloadDocument();
                break;
            }
        } catch (Exception e) {
            showError(e);
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onPause() {
        // Pan and zoom are reset on every pause. Active playback is stopped, its controls reset
        // and the stroke layer hidden, with needsRedraw first restoring the full page strokes; a
        // recording in progress or paused is stopped too.
        resetTransform();
        if(null != playbackController && playbackController.isActive()) {
            playbackController.stop(false);
            this.playControl.resetPlayback();
            if(needsRedraw) {
                strokeView.setStrokes(documentInfo.getAllStrokes());
                strokeView.setPageSettings(fileInfo);
                needsRedraw = false;
            }
            this.strokeView.setStrokeVisible(false);
        }
        if(audioRecorder.isBusy() || audioRecorder.isPaused()) {
            this.recordControl.setState(RecordState.Stop);
            this.audioRecorder.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // With the screen on or a page source already set, performTask runs only if
            // isDataChanged reports new data, otherwise beginBusy(true) runs when the surface's
            // drawing thread is not alive. Any exception shows its message and closes the
            // activity.
            if(isScreenOn() || null != this.pageAdapter) {                
                boolean isDataChanged = isDataChanged();
                AppLog.logErrorFormat("isChangedDataByObex : %s", isDataChanged);
                if(isDataChanged) {
                    performTask();
                } else {
                    if(null == strokeView || !this.strokeView.isThreadAlive()) {
                        beginBusy(true);
                    }
                }
            } else {
                performTask();
            }
        } catch(Exception e) {
            e.printStackTrace();
            showLongToast(e.getMessage());
            finish();
        }
        super.onResume();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches over a visible play bar, record bar or title bar return false without reaching
        // the gesture handling, except ACTION_UP, which always passes so drag and fling state are
        // cleared.
        if(playContainer.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            playContainer.getGlobalVisibleRect(rect);
            if(rect.contains((int) event.getX(), (int) event.getY()) && event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
        }
        if(recordContainer.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            recordContainer.getGlobalVisibleRect(rect);
            if(rect.contains((int) event.getX(), (int) event.getY()) && event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
        }
        if(titleControlView.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            titleControlView.getGlobalVisibleRect(rect);
            if(rect.contains((int) event.getX(), (int) event.getY()) && event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    protected abstract void refreshViewer();

    protected abstract boolean isDataChanged();
    
    public final void setPageCount(int count) {
        this.pageCount = count;
        // A count of 1 or less disables swipes through disableTouch, and nothing here turns them
        // back on.
        if(1 >= this.pageCount)
            this.disableTouch();
    }

    protected final int getCurrentPage() {
        return currentPage;
    }

    protected final int getTargetPage() {
        return targetPage;
    }

    protected final void setTargetPage(int targetPage) {
        this.targetPage = targetPage;
    }

    protected abstract void sharePage(OutputType output);
    
    protected final void addSelectedItem(Stroke newItem) {
        // Null strokes are ignored, and the list is created on the first stroke added.
        if(null != newItem) {
            if(null == annotations) {
                this.annotations = new ArrayList();
            }
            this.annotations.add(newItem);
        }
    }

    protected final boolean hasDocumentInfo() {
        return null != this.documentInfo;
    }

    protected final void showAt(long time) {
        // ensureDocumentLoaded runs first so documentInfo is set before the controller is given
        // it.
        ensureDocumentLoaded();
        // Active playback is paused and repositioned; an idle controller is first given the page or
        // document.
        if(playbackController.isActive()) {
            playbackController.pause(true);
        } else {
            if(null == document) {
                playbackController.setPage(documentInfo);
            } else {
                // Init player with page
                playbackController.setDocument(document, documentInfo);
            }
        }
        // Reset player and surface
        if(this.playbackController.playAt(time)) this.strokeView.setStrokeVisible(true);
    }

    protected final void drawItem(Stroke drawnItem) {
        strokeView.addOverlayItem(drawnItem);
    }
    
    protected final void pausePlayback(boolean byUser) {
        // byUser goes to the controller unchanged, and message 83 swaps the control to its play
        // button.
        playbackController.pause(byUser);
        sendEmptyMessage(83);
    }
    
    protected final void setDownloadVisible(int visibility) {
        downloadButton.setVisibility(visibility);
    }
}
