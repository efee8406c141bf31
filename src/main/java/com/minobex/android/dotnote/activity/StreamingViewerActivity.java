/*
 * Shows a live pen stream and can record audio alongside it. initViews builds the record control,
 * the audio recorder, the stroke surface and the two stream collectors; onCreate then runs
 * StreamingLoadRunnable while busy. setStreaming attaches or detaches connectionListener on the
 * StreamManager singleton and keeps the recording flag in step. The static helpers let the
 * listener classes reach private steps such as saveAndClose. openMatchingPage hands control to the
 * box viewer when a stored page matches the current stream address. Leaving goes through
 * saveAndClose or, in onPause, a save on a new thread followed by finish.
 */
package com.minobex.android.dotnote.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.android.R;
import com.minobex.android.base.RecordManager;
import com.minobex.android.base.StateListener;
import com.minobex.android.bluetooth.StreamManager;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.ViewMode;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.android.dotnote.model.NoteFile;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.ui.CRecordControlView;
import com.minobex.android.dotnote.ui.LifecycleListener;
import com.minobex.android.dotnote.ui.PenStrokeSurfaceView;
import com.minobex.android.dotnote.ui.RecordEventListener;
import com.minobex.android.dotnote.ui.RecordState;
import com.minobex.android.ui.TouchListener;
import com.minobex.pen.callback.StreamCallback;
import com.minobex.util.AppLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 스트리밍 작업 시 화면 표시를 처리.
 */
public class StreamingViewerActivity extends BaseTouchActivity {
	/**
	 * Fetched from StreamManager.getInstance the first time setStreaming needs it.
	 */
	StreamManager streamManager = null;
	
	PenInfo pen = null;
	
	/**
	 * Filled from intent extras in performTask; each stays an empty string when its extra is
	 * absent.
	 */
	String deviceName = "";
	String deviceAddress = "";
	Object recordLock = new Object();
	Object streamLock = new Object();
	Object stateLock = new Object();

	PenStrokeSurfaceView strokeView;
	View infoContainer;
	TextView infoDesc;
	ImageView recordStateIcon;
	CRecordControlView recordControl;
	/**
	 * Both collectors are created in initViews, then released and set to null by releaseViews.
	 */
	StreamingPageRecorder documentCollector;
	StreamingStrokeBuffer pageCollector;

	/**
	 * The listener objects are built with the activity instance, so they can reach its
	 * package-private fields.
	 */
	StreamCallback connectionListener = new StreamingEventHandler(this);

	LifecycleListener surfaceListener = new StreamingControlListener(this);

	TouchListener touchListener = new StreamingGestureListener(this);
	
	RecordManager audioRecorder = new RecordManager();
	StateListener recorderListener = new StreamingRecordStartListener(this);

	RecordEventListener recordListener = new RecordControlListener(this);

	/**
	 * True while the stream listener is attached. Within this class it is set only by setStreaming
	 * and read by onPause.
	 */
	boolean recording = false;

	// Lets the helper classes reach saveAndClose.
	static void requestSaveAndClose(StreamingViewerActivity activity, Boolean pressedBack, boolean runBackground) {
		activity.saveAndClose(pressedBack, runBackground);
	}

	static void showInfoMessage(StreamingViewerActivity activity, String message) {
		// Display is deferred to a ShowStatusRunnable handed to postToUi.
		activity.postToUi(new ShowStatusRunnable(activity, message));
	}

	// Opens the listed page whose address matches the page being streamed.
	static void openMatchingPage(StreamingViewerActivity activity, ArrayList pages) {
		PageData found = null;
		// A null or empty list leaves the storage and the current screen unchanged.
		if (pages != null && pages.size() > 0) {
			Iterator iterator = pages.iterator();
			while (iterator.hasNext()) {
				PageData record = (PageData) iterator.next();
				// The first listed page whose 64-bit address equals the current stream address is
				// used.
				if (activity.pageCollector.getCurrentAddress() == record.pageAddress64) {
					found = record;
					break;
				}
			}
		}
		if (found != null) {
			NoteFile document = activity.sessionManager.getNoteFileById(found.noteFileId);
			// The storage is reset before the mode and ids are written. A page that belongs to a
			// note file opens in Document mode with both ids; a page with no file opens in
			// TempPages mode with only the page id.
			activity.storage.reset();
			if (document != null) {
				activity.storage.setViewMode(ViewMode.Document);
				activity.storage.setDocumentDataIdx(document.id);
				activity.storage.setPageDataIdx(found.id);
			} else {
				activity.storage.setViewMode(ViewMode.TempPages);
				activity.storage.setPageDataIdx(found.id);
			}
			activity.sendEmptyMessage(MESSAGE_SWITCH_TO_MY_BOX_VIEWER);
		}
	}

	// Starts or stops receiving the pen stream.
	static void setStreaming(StreamingViewerActivity activity, boolean enable) {
		// The manager is looked up lazily. If the singleton getter still returns null, the call does
		// nothing and recording is left unchanged.
		if (activity.streamManager == null) {
			activity.streamManager = StreamManager.getInstance();
		}
		if (activity.streamManager != null) {
			// Enabling attaches connectionListener; disabling clears the listener. In both cases
			// recording records the new state.
			if (enable) {
				activity.streamManager.setListener(activity.connectionListener);
			} else {
				activity.streamManager.clearListener();
			}
			activity.recording = enable;
		}
	}

	static void hideInfoMessage(StreamingViewerActivity activity) {
		// Visibility is checked on the calling thread; the hide itself goes through postToUi.
		if (activity.infoContainer.getVisibility() == View.VISIBLE) {
			activity.postToUi(new HideStatusRunnable(activity));
		}
	}

	static void releaseViews(StreamingViewerActivity activity) {
		// Both collectors are released or cleared before their fields are nulled. After this call,
		// strokeView, infoContainer and infoDesc are null, and hideInfoMessage, for one, reads
		// infoContainer.
		if (activity.documentCollector != null) {
			activity.documentCollector.release();
		}
		if (activity.pageCollector != null) {
			activity.pageCollector.clear();
		}
		activity.documentCollector = null;
		activity.pageCollector = null;
		activity.strokeView = null;
		activity.infoContainer = null;
		activity.infoDesc = null;
	}

	@Override
	protected final void initViews() {
		super.initViews();

		this.recordControl = new CRecordControlView(this);
		FrameLayout recordFrame = (FrameLayout)findViewById(R.id.VIEW_RECORD_FRAME);
		recordFrame.addView(this.recordControl);

		// Recordings go under AppPaths.audioDir, and recorder state changes are reported to
		// recorderListener.
		this.audioRecorder.setBasePath(AppPaths.audioDir);
		this.audioRecorder.setListener(this.recorderListener);

		this.recordControl.setListener(this.recordListener);
		// The record control starts in the None state.
		this.recordControl.setState(RecordState.None);

		this.recordStateIcon = (ImageView)findViewById(R.id.IMG_RECORD_STATE);

		Window window = getWindow();
		// These flags let the screen show over the lock screen, wake the display and keep it on
		// while this window is visible.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.infoContainer = findViewById(R.id.VIEW_INFO_CONTAINER);
		this.infoDesc = ((TextView)findViewById(R.id.TV_INFO_DESC));
		// TextView.setTextSize takes scaled pixels. For example, a 320 dpi screen gets 16 and a
		// 160 dpi screen gets 28.
		if (displayMetrics.densityDpi > 160)
			infoDesc.setTextSize(16);
		else
			infoDesc.setTextSize(28);

		setListener(touchListener);

		strokeView = (PenStrokeSurfaceView) findViewById(R.id.PEN_STROKE_SURFACE_VIEW);
		strokeView.setListener(surfaceListener);

		// The page collector is created before the document collector, whose loading results go to
		// StreamingLoadCallback.
		pageCollector = new StreamingStrokeBuffer(this);
		documentCollector = new StreamingPageRecorder(this);
		documentCollector.setViewer(new StreamingLoadCallback(this));

		this.setTitleRes(R.string.VIEW_TITLE_STREAMING);
	}
	
	@Override
	protected final void dispatchMessage(Message msg) 
	{
		switch(msg.what)
		{
			// 129 marks recording as started, 131 shows a toast and stops recording, and 132 shows
			// the elapsed time.
			case 129:
				recordControl.setState(RecordState.Start);
				break;
			case 131:
				showLongToast("문서 정보가 변경되어 녹음을 중지 합니다.");
				recordControl.setState(RecordState.Stop);
				break;
			case 132:
				// msg.obj must be a Long; any other type fails the cast, and null fails on
				// unboxing.
				long currentPosition = (Long)msg.obj;
				recordControl.setElapsedTime(currentPosition);
				break;
		}
		
		// Every message, including the three handled above, also goes on to the base handler.
		super.dispatchMessage(msg);
	}
	
	@Override
	protected final void performTask() 
	{
		super.performTask();
		
		Bundle bundle = getIntent().getExtras(); 
		if(bundle != null)
		{
			if(bundle.containsKey("EXTRA_BLUETOOTH_DEVICE_NAME"))
				deviceName = bundle.getString("EXTRA_BLUETOOTH_DEVICE_NAME");
			
			if(bundle.containsKey("EXTRA_BLUETOOTH_DEVICE_ADDRESS"))
				deviceAddress = bundle.getString("EXTRA_BLUETOOTH_DEVICE_ADDRESS");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back saves and closes, marking the save as started by the back key and not run in the
		// background.
		saveAndClose(true, false);
	}

	private void saveAndClose(Boolean pressedBack, boolean runBackground) {
		AppLog.logWtfFormatWithClass(this.getClass(), "doSaveAndClose, bPressedBack : %s, bRunBackground : %s", Boolean.toString(pressedBack), Boolean.toString(runBackground));

		if (this.recordControl != null) {
			// The record timer is stopped before the save task is scheduled.
			this.recordControl.stopTimer();
		}

		// The actual save and close is done by StreamingSaveTask on a background path.
		this.runInBackground(new StreamingSaveTask(this,runBackground,pressedBack));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streaming_viewer);

		this.initViews();
		runWhileBusy(true, new StreamingLoadRunnable(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
			
		// When paused while streaming with the screen still on, the save runs on a new plain
		// thread and the activity finishes without waiting for it.
		if(!screenOff && recording){
			Thread t = new Thread(new StreamingSaveRunnable(this));
			t.start();
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
