/*
 * Base Activity for the app's screens, giving them one place to show dialogs, toasts, titles and a
 * busy spinner, and to start other screens. The send methods queue integer codes on
 * messageHandler, and dispatchMessage switches on those codes to do the UI work;
 * dispatchEmptyMessage calls dispatchMessage directly instead. Button actions for confirm and
 * OK/cancel dialogs are kept in fields and read later by listener objects. The worker threads,
 * worker tasks and the timer are static, so all instances share them, and onPause stops them. A
 * subclass is expected to call initViews after its layout is set, because the title view, display
 * metrics, locale and caches all come from there.
 */
package com.minobex.android.dotnote.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;
import com.minobex.android.base.ViewCleaner;
import com.minobex.android.bluetooth.StreamManager;
import com.minobex.android.dialog.DownloadDialog;
import com.minobex.android.dialog.DownloadResultCallback;
import com.minobex.android.dialog.FileOpenDialog;
import com.minobex.android.dotnote.CrashReporter;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.SessionState;
import com.minobex.android.dotnote.AnnotateSaveTask;
import com.minobex.android.dotnote.BackupNoteTask;
import com.minobex.android.dotnote.ExportTask;
import com.minobex.android.dotnote.model.MessageType;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.ui.CTitleControlView;
import com.minobex.android.ui.BitmapCache;
import com.minobex.android.ui.FileCache;
import com.minobex.android.ui.OnSizeChangedListener;
import com.minobex.util.AppLog;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {

	/**
	 * Codes that open other screens, handled in dispatchMessage; package-visible so other
	 * activities in this package can send them.
	 */
	static final int MESSAGE_START_MY_BOX_ACTIVITY = 17;
	static final int MESSAGE_START_MY_BOX_VIEWER_ACTIVITY = 18;
	static final int MESSAGE_START_PREFERENCE_ACTIVITY = 19;
	static final int MESSAGE_START_HELP_ACTIVITY = 20;
	static final int MESSAGE_START_MY_BOX_DOCUMENT_ACTIVITY = 21;
	static final int MESSAGE_START_OUT_BOX_ACTIVITY = 22;
	static final int MESSAGE_START_OUT_BOX_VIEWER_ACTIVITY = 23;
	static final int MESSAGE_SWITCH_TO_MY_BOX_VIEWER = 24;
	static final int MESSAGE_START_ANNOTATE_ACTIVITY = 25;

	/**
	 * Codes used only inside this class, through the toast and dialog helpers.
	 */
	private static final int MESSAGE_SHOW_SHORT_TOAST = 146;
	private static final int MESSAGE_SHOW_LONG_TOAST = 147;
	private static final int MESSAGE_SHOW_CONFIRM_DIALOG = 144;
	private static final int MESSAGE_SHOW_OK_CANCEL_DIALOG = 145;

	/**
	 * Public codes that outside code can send to pass a note name to a worker or to cancel one.
	 */
	public static final int MESSAGE_SET_BACKUP_NOTE_NAME = 34;
	public static final int MESSAGE_SET_ANNOTATE_NOTE_NAME = 36;
	static final int MESSAGE_ACTIVITY_FILE_NAME_REQUEST_DIALOG = 37;
	public static final int MESSAGE_CANCEL_ANNOTATE = 40;
	public static final int MESSAGE_CANCEL_BACKUP = 39;
	private static final int MESSAGE_ACTIVITY_CONFIRM_REQUEST_DIALOG = 48;
	public static final int MESSAGE_SHOW_FILE_OPEN_DIALOG = 2;
	static final int MESSAGE_RUN_ON_UI_THREAD = 8;

	private static final int MESSAGE_SET_TITLE = 0X103;

	/**
	 * Window flags are changed by queuing these codes, so setKeepScreenOn can be called from any
	 * thread.
	 */
	private static final int MESSAGE_SHOW_KEEP_SCREEN_ON = 0x201;
	private static final int MESSAGE_HIDE_KEEP_SCREEN_ON = 0x202;

	/**
	 * Dialog ids for showDialog; onCreateDialog builds the matching dialog the first time an id is
	 * shown after a removeDialog.
	 */
	static final int PROGRESS_DIALOG_ID = 3;
	public static final int SPINNER_DIALOG_ID = 1;
	private static final int LIST_DIALOG_ID = 4;
	private static final int DOWNLOAD_DIALOG_ID = 6;

	/**
	 * CONFIRM_DIALOG_ID and OK_CANCEL_DIALOG_ID equal MESSAGE_SHOW_CONFIRM_DIALOG (144) and
	 * MESSAGE_SHOW_OK_CANCEL_DIALOG (145). They are used in separate spaces, dialog ids and
	 * message codes, so the overlap causes no clash.
	 */
	private static final int CONFIRM_DIALOG_ID = 144;
	private static final int OK_CANCEL_DIALOG_ID = 145;
	static final int DOCUMENT_FILE_OPEN_DIALOG_ID = 5;

	protected CTitleControlView titleControlView;
	/**
	 * Static, so one background thread is tracked for all instances; runInBackground replaces it
	 * and stopWorkers interrupts it.
	 */
	private static Thread backgroundThread = null;
	private static Thread secondaryThread = null;
	protected DisplayMetrics displayMetrics;
	protected Display display;

	protected DotNoteManager sessionManager;
	protected SessionState storage;

	/**
	 * Both objects hold this activity and are built along with it.
	 */
	private NameRequestListener nameRequestListener = new NameRequestDialogListener(this);
	private ActivityCallback requestCallback = new ActivityCallbackHolder(this);

	/**
	 * Holds the progress dialog message, and is also the title for the list dialog.
	 */
	private String progressMessage = "";
	private String[] dialogItems = null;
	/**
	 * Static workers shared by all instances; stopWorkers stops them, and dispatchMessage passes
	 * names and cancels to them.
	 */
	protected static AnnotateSaveTask pollingWorker = null;
	/**
	 * Baseline set in initViews and compared in onConfigurationChanged to spot rotation.
	 */
	private int lastOrientation;
	/**
	 * Read only when the progress dialog is built; showProgress sets it to false first.
	 */
	private boolean cancelable = true;
	/**
	 * Set on spinner and progress dialogs only when they are built, so it must be set before they
	 * are shown.
	 */
	private DialogInterface.OnCancelListener cancelListener = null;
	private OnSizeChangedListener layoutListener = null;
	protected static BackupNoteTask streamWorker = null;
	protected static ExportTask syncWorker = null;

	private Dialog nameRequestDialog;
	private Dialog confirmDialog;
	private AlertDialog downloadAlertDialog;
	private DownloadDialog downloadDialog;
	private long downloadItemId;
	/**
	 * One slot per role; a second dialog request made before the first is answered overwrites the
	 * pending action.
	 */
	Runnable positiveAction;
	Runnable negativeAction;
	Runnable singleAction;
	private Handler messageHandler = new ActivityHandler(this);

	/**
	 * Captured in initViews; while it is null, onConfigurationChanged skips both its checks and
	 * getCountry reads the live configuration.
	 */
	private Locale locale = null;
	protected BitmapCache bitmapCache = null;
	protected FileCache fileCache = null;
	/**
	 * Nesting count of beginBusy calls; the spinner is shown on the first call and removed when
	 * endBusy drops the count from 1.
	 */
	private int busyCount = 0;
	/**
	 * Set in onResume when the PowerManager reports the screen on.
	 */
	private boolean screenOn = false;
	/**
	 * Chooses the spinner layout at build time; only the call that creates the spinner decides it.
	 */
	private boolean inverseSpinner = false;
	private boolean spinnerShown = false;
	/**
	 * Package-visible flag marking that the progress dialog exists, so removeProgress removes only
	 * a dialog it knows about.
	 */
	boolean progressShown = false;

	/**
	 * Registered only through toggleStreamReceiver, which tracks the state in
	 * streamReceiverRegistered.
	 */
	private IntentFilter streamFilter = new IntentFilter("DOTNOTE_ACTION_START_STREAM_ACTIVITY");
	private BroadcastReceiver streamReceiver = new StreamingLaunchReceiver(this);
	private boolean streamReceiverRegistered = false;
	/**
	 * Static, so a scheduled task from one screen can be cancelled by any other screen's onPause.
	 */
	private static Timer timer = null;
	/**
	 * Set by onScreenOff and cleared in onResume.
	 */
	protected boolean screenOff = false;
	private IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

	/**
	 * Each call cancels the current timer and makes a new one, so an older pending task is dropped
	 * and only the latest one runs. A null task changes nothing. The condition is constant, so the
	 * task runs once, 500 ms after scheduling.
	 */
	protected static void scheduleTask(TimerTask task) {
		if (null != task) {
			if (null != timer) {
				timer.cancel();
				timer = null;
			}

			if (null == timer) {
				timer = new Timer();
			}

			if (0 >= 0) {
				timer.schedule(task, 500);
			} else {
				timer.schedule(task, 500, 0);
			}
		}
	}

	/**
	 * Any exception from showDialog is printed and dropped so callers go on, but the dialog may
	 * then not exist.
	 */
	private void showDialogSafe(final int dialogId) {
		try {
			showDialog(dialogId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registration and the StreamManager broadcast mode switch together. Enabling twice registers
	 * once, disabling an unregistered receiver does nothing, and StreamingViewerActivity never
	 * registers.
	 */
	private void toggleStreamReceiver(final boolean enable) {
		if (!streamReceiverRegistered) {
			if (enable && !getClass().equals(StreamingViewerActivity.class)) {
				registerReceiver(streamReceiver, streamFilter);
				StreamManager.setBroadcastMode(true);
				streamReceiverRegistered = true;
			}
		} else {
			if (!enable) {
				unregisterSafely(streamReceiver);
				StreamManager.setBroadcastMode(false);
				streamReceiverRegistered = false;
			}
		}
	}

	/**
	 * Drops the stream receiver so further stream broadcasts are no longer received here.
	 */
	final void afterStreamingLaunch() {
		toggleStreamReceiver(false);
	}

	/**
	 * Static, so one call reaches workers started by any screen. It only signals them by
	 * interrupt, requestStop or cancel; it does not wait for them or clear the fields.
	 */
	protected static void stopWorkers() {
		if (null != backgroundThread) {
			if (backgroundThread.isAlive()) {
				backgroundThread.interrupt();
			}
		}
		if (null != secondaryThread) {
			if (secondaryThread.isAlive()) {
				secondaryThread.interrupt();
			}
		}
		if (syncWorker != null && syncWorker.isAlive()) {
			syncWorker.requestStop();
		}

		if (pollingWorker != null && pollingWorker.isAlive()) {
			pollingWorker.cancel();
		}

		if (streamWorker != null && streamWorker.isAlive()) {
			streamWorker.cancel();
		}
	}

	/**
	 * Must run after setContentView, since it looks up the title view; getScreenWidth and
	 * onConfigurationChanged use the metrics and display set here.
	 */
	protected void initViews() {
		titleControlView = (CTitleControlView) findViewById(R.id.VIEW_TITLE_AREA);
		displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Locale and orientation saved here are the baseline for later configuration checks.
		locale = getResources().getConfiguration().locale;
		lastOrientation = getResources().getConfiguration().orientation;
		bitmapCache = BitmapCache.getInstance();
		fileCache = FileCache.getInstance();
	}

	public final void sendEmptyMessage(final int message) {
		messageHandler.sendEmptyMessage(message);
	}

	/**
	 * The bundle goes in the message data, where the dialog cases read it with getData.
	 */
	public final void sendBundleMessage(final int message, final Bundle bundle) {
		Message msg = messageHandler.obtainMessage(message);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	/**
	 * The object goes in msg.obj; the toast, title and note name cases cast it to String.
	 */
	public final void sendObjectMessage(final int message, final Object object) {
		Message msg = messageHandler.obtainMessage(message, object);
		messageHandler.sendMessage(msg);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * a repeated unregister only prints a trace.
	 */
	protected final void unregisterSafely(BroadcastReceiver receiver) {
		if (null != receiver) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Affects only spinner or progress dialogs built after the call.
	 */
	protected final void setCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
	}

	/**
	 * Subclasses may override this to handle their own codes; unknown codes fall through the
	 * switch and do nothing.
	 */
	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
		// msg.obj must be a String, as sent by showShortToast and showLongToast.
		case MESSAGE_SHOW_SHORT_TOAST:
			Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case MESSAGE_SHOW_LONG_TOAST:
			Toast.makeText(this, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		// Needs titleControlView from initViews; it is not null-checked here.
		case MESSAGE_SET_TITLE:
			String title = (String) msg.obj;
			titleControlView.setTitle(title);
			break;
		// The bundle keys must match the ones written by the sender; a missing int key reads as 0.
		case MESSAGE_ACTIVITY_CONFIRM_REQUEST_DIALOG:
			Bundle okCancelData = msg.getData();
			String okCancelTitle = okCancelData.getString("KEY_REQUEST_CONFIRM_TITLE");
			String okcancelMessage = okCancelData.getString("KEY_REQUEST_CONFIRM_MESSAGE");
			int okCancelPositiveButton = okCancelData.getInt("KEY_REQUEST_CONFIRM_OK");
			int okCancelNegativeButton = okCancelData.getInt("KEY_REQUEST_CONFIRM_CANCEL");
			confirmDialog = UiHelper.createDialog(this, null, null, okCancelTitle, messageHandler,
					okCancelPositiveButton, okCancelNegativeButton);
			confirmDialog.show();
			break;
		// The bundle goes to onCreateDialog the first time and to onPrepareDialog on every show,
		// so a reused dialog gets the new title and message.
		case MESSAGE_SHOW_OK_CANCEL_DIALOG:
			showDialog(OK_CANCEL_DIALOG_ID, msg.getData());
			break;
		case MESSAGE_SHOW_CONFIRM_DIALOG:
			showDialog(CONFIRM_DIALOG_ID, msg.getData());
			break;
		// Removing first forces a new FileOpenDialog with a fresh start path and filter.
		case MESSAGE_SHOW_FILE_OPEN_DIALOG:
			removeDialog(DOCUMENT_FILE_OPEN_DIALOG_ID);
			showDialogSafe(DOCUMENT_FILE_OPEN_DIALOG_ID);
			break;
		case MESSAGE_CANCEL_BACKUP:
			if (null != streamWorker) {
				streamWorker.cancel();
			}
			break;
		case MESSAGE_START_MY_BOX_ACTIVITY:
			Intent myBoxIntent = new Intent(this, MyBoxActivity.class);
			startActivity(myBoxIntent);
			break;
		case MESSAGE_START_MY_BOX_VIEWER_ACTIVITY:
			Intent myBoxViewerIntent = new Intent(this, MyBoxViewerActivity.class);
			startActivity(myBoxViewerIntent);
			break;
		case MESSAGE_START_PREFERENCE_ACTIVITY:
			Intent preferenceIntent = new Intent(this, DOTnotePreferenceActivity.class);
			startActivity(preferenceIntent);
			break;
		case MESSAGE_START_MY_BOX_DOCUMENT_ACTIVITY:
			Intent documentIntent = new Intent(this, MyBoxDocumentActivity.class);
			startActivity(documentIntent);
			break;
		case MESSAGE_START_OUT_BOX_ACTIVITY:
			Intent outBoxIntent = new Intent(this, OutBoxActivity.class);
			startActivity(outBoxIntent);
			break;
		case MESSAGE_START_OUT_BOX_VIEWER_ACTIVITY:
			Intent outBoxViewerIntent = new Intent(this, OutBoxViewerActivity.class);
			startActivity(outBoxViewerIntent);
			break;
		// Starting the list and then the viewer puts the viewer above the list on the back stack,
		// and finish takes this screen out of it.
		case MESSAGE_SWITCH_TO_MY_BOX_VIEWER:
			Intent listIntent = new Intent(this, MyBoxActivity.class);
			startActivity(listIntent);
			Intent viewerIntent = new Intent(this, MyBoxViewerActivity.class);
			startActivity(viewerIntent);
			finish();
			break;
		// Help is the board screen opened with the Help category code as an extra.
		case MESSAGE_START_HELP_ACTIVITY:
			Intent helpIntent = new Intent(this, BoardActivity.class);
			helpIntent.putExtra(BoardActivity.boardCategoryExtra, MessageType.Help.getCode());
			startActivity(helpIntent);
			break;
		case MESSAGE_START_ANNOTATE_ACTIVITY:
			Intent annotateIntent = new Intent(this, OutBoxAnnotateActivity.class);
			startActivity(annotateIntent);
			break;
		// Runs the performTask hook here; a failure with a non-empty message becomes a long toast,
		// itself queued as another message.
		case MESSAGE_RUN_ON_UI_THREAD:
			try {
				performTask();
			} catch (Exception e) {
				e.printStackTrace();
				String errorMessage = e.getMessage();
				if (!TextUtils.isEmpty(errorMessage)) {
					showLongToast(errorMessage);
				}
			}
			break;
		// The dialog is kept in nameRequestDialog so onPause can dismiss it.
		case MESSAGE_ACTIVITY_FILE_NAME_REQUEST_DIALOG:
			EditText text = new EditText(this);
			Bundle inputData = msg.getData();
			String inputTitle = inputData.getString("KEY_REQUEST_NAME_TITLE");
			String defaultValue = inputData.getString("KEY_REQUEST_NAME_DEFAULT_VALUE");
			int okInputButton = inputData.getInt("KEY_REQUEST_NAME_CONFIRM_OK");
			int cancelInputButton = inputData.getInt("KEY_REQUEST_NAME_CONFIRM_CANCEL");
			// The EditText starts with the default name from the bundle.
			text.setText(defaultValue);
			text.requestFocus();
			nameRequestDialog = UiHelper.createDialog(this, text, null, inputTitle, messageHandler, okInputButton,
					cancelInputButton);
			nameRequestDialog.show();
			break;
		// Names arrive in msg.obj and are ignored when no backup worker exists.
		case MESSAGE_SET_BACKUP_NOTE_NAME:
			if (streamWorker != null) {
				String backupNoteName = (String) msg.obj;
				streamWorker.setNoteName(backupNoteName);
			}
			break;
		// Same as the backup case, but for the annotate worker.
		case MESSAGE_SET_ANNOTATE_NOTE_NAME:
			if (pollingWorker != null) {
				String annotateNoteName = (String) msg.obj;
				pollingWorker.setNoteName(annotateNoteName);
			}
			break;
		case MESSAGE_CANCEL_ANNOTATE:
			if (pollingWorker != null) {
				pollingWorker.cancel();
			}
			break;
		// FLAG_KEEP_SCREEN_ON holds the screen on only while this window is visible.
		case MESSAGE_SHOW_KEEP_SCREEN_ON:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case MESSAGE_HIDE_KEEP_SCREEN_ON:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		}
	}

	/**
	 * showDialogSafe must create the dialog first: downloadAlertDialog and downloadDialog are only
	 * set in onCreateDialog(DOWNLOAD_DIALOG_ID). The screen stays on until the dismiss listener
	 * runs.
	 */
	protected final void showDownloadDialog(final Notebook selected, final long itemId,
			final DownloadResultCallback callback) {
		showDialogSafe(DOWNLOAD_DIALOG_ID);
		setKeepScreenOn(true);
		downloadAlertDialog.setOnDismissListener(new DismissListener(this));
		downloadItemId = itemId;

		if (null != downloadDialog) {
			downloadDialog.start(selected, downloadItemId, callback);
		}
	}

	public final void setLayoutListener(OnSizeChangedListener listener) {
		this.layoutListener = listener;
	}

	/**
	 * Nothing is shown if the exception is null or has an empty message.
	 */
	protected final void showError(final Exception e) {
		showError(e, null);
	}

	/**
	 * The runnable becomes the OK action of the confirm dialog.
	 */
	protected final void showError(final Exception exception, final Runnable runnable) {
		String message = null;
		if (exception != null && !TextUtils.isEmpty(message = exception.getMessage())) {
			showConfirmDialog(null, message, runnable);
		}
	}

	/**
	 * Only one thread is tracked: the previous one is interrupted even when task is null, and the
	 * static field then points at the new thread whatever screen started it.
	 */
	protected final void runInBackground(final Runnable task) {
		if (backgroundThread != null && backgroundThread.isAlive()) {
			backgroundThread.interrupt();
		}

		if (task == null) {
			return;
		}

		backgroundThread = new Thread(task);
		// The thread is named after the subclass.
		backgroundThread.setName(getClass().getSimpleName());
		backgroundThread.start();
	}

	/**
	 * Connected or connecting Wi-Fi runs the runnable at once on the caller's thread. Mobile only
	 * shows an OK/cancel dialog titled confirmMessage, with the runnable as its OK action. Neither
	 * shows an error and drops the runnable. Example: Wi-Fi off and mobile connected takes the
	 * middle branch.
	 */
	public final void runIfNetworkAvailable(Runnable runnable, String confirmMessage) {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Devices without a mobile or Wi-Fi radio report no info for that type
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		if (!wifi && !mobile) {
			showConfirmDialog(null, getString(R.string.MSG_ERROR_NO_CONNECTED_NETWORK), null);
		} else if (!wifi && mobile) {
			showOkCancelDialog(confirmMessage, getString(R.string.MSG_CONFIRM_NETWORK_3G), runnable, null);
		} else {
			runnable.run();
		}
	}

	protected final void showMessage(String message) {
		showConfirmDialog(null, message, null);
	}

	/**
	 * Builds the OK and cancel actions from the two codes given.
	 */
	protected final void showConfirm(String title, String message, int positive, int negative) {
		showOkCancelDialog(title, message, new PositiveMessageTask(this, positive), new NegativeMessageTask(this, negative));
	}

	/**
	 * The action is stored before the message is queued, so it is in place when the dialog's OK
	 * listener runs; the dialog itself appears later, when the handler processes the code.
	 */
	protected final void showConfirmDialog(final String title, final String message, final Runnable action) {
		Bundle data = new Bundle();
		data.putString("KEY_TITLE", title);
		data.putString("KEY_MESSAGE", message);
		singleAction = action;
		sendBundleMessage(MESSAGE_SHOW_CONFIRM_DIALOG, data);
	}

	/**
	 * Same pattern with two actions; a null action is passed through unchanged.
	 */
	protected final void showOkCancelDialog(final String title, final String message, final Runnable onPositive,
			final Runnable onNegative) {
		Bundle data = new Bundle();
		data.putString("KEY_TITLE", title);
		data.putString("KEY_MESSAGE", message);
		positiveAction = onPositive;
		negativeAction = onNegative;
		sendBundleMessage(MESSAGE_SHOW_OK_CANCEL_DIALOG, data);
	}

	/**
	 * Removing first makes onCreateDialog build the list again with the new title and items.
	 */
	protected final void showListDialog(final String title, final String[] items) {
		removeDialog(LIST_DIALOG_ID);
		progressMessage = title;
		dialogItems = items;
		showDialogSafe(LIST_DIALOG_ID);
	}

	/**
	 * Example: two calls raise busyCount to 2 but show one spinner; two endBusy calls are then
	 * needed to remove it.
	 */
	protected final void beginBusy(final boolean inverse) {
		inverseSpinner = inverse;
		busyCount++;
		if (!spinnerShown) {
			showDialogSafe(SPINNER_DIALOG_ID);
			spinnerShown = true;
		}
	}

	/**
	 * beginBusy runs on the caller's thread before the thread starts. RunThenEndBusyTask is
	 * expected to call the matching endBusy.
	 */
	protected final void runWhileBusy(final boolean inverse, final Runnable runnable) {
		// A null runnable returns before beginBusy, so the count is not raised.
		if (runnable == null) {
			return;
		}

		beginBusy(inverse);
		runInBackground(new RunThenEndBusyTask(this, runnable));
	}

	/**
	 * Hook run by MESSAGE_RUN_ON_UI_THREAD; it does nothing unless a subclass overrides it.
	 */
	protected void performTask() {

	}

	/**
	 * The task runs on the handler's thread, after messages already queued.
	 */
	protected final void postToUi(final Runnable task) {
		messageHandler.post(task);
	}

	protected final void showAlert(final String message) {
		showConfirmDialog(null, message, null);
	}

	/**
	 * Removes the progress dialog at once, or with post set through the UI thread; either way only
	 * if showProgress marked it shown.
	 */
	protected final void removeProgress(final boolean post) {
		if (post) {
			postToUi(new DialogCleanupTask(this));
		} else if (progressShown) {
			removeDialog(PROGRESS_DIALOG_ID);
			progressShown = false;
		}
	}

	/**
	 * Runs dispatchMessage right away on the calling thread; the obtained message only carries the
	 * code, with no data or object.
	 */
	protected final void dispatchEmptyMessage(final int messageId) {
		Message msg = messageHandler.obtainMessage(messageId, null);
		dispatchMessage(msg);
	}

	public final NameRequestListener getNameRequestListener() {
		return nameRequestListener;
	}

	protected final void setTitleRes(int resourceId) {
		setTitleText(getString(resourceId));
	}

	/**
	 * The old dialog is removed first because onCreateDialog alone applies the message;
	 * progressShown is set before showDialogSafe, so it stays true even if showing fails.
	 */
	protected final void showProgress(String message) {
		removeProgress(false);
		progressShown = true;
		progressMessage = message;
		cancelable = false;
		showDialogSafe(PROGRESS_DIALOG_ID);
	}

	protected final void setKeepScreenOn(boolean state) {
		if (state) {
			sendEmptyMessage(MESSAGE_SHOW_KEEP_SCREEN_ON);
		} else {
			sendEmptyMessage(MESSAGE_HIDE_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Logs and sets the flag; onResume clears it.
	 */
	protected final void onScreenOff() {
		AppLog.logInfoWithClass(getClass(), "onScreenOff : " + getClass().getSimpleName());
		screenOff = true;
	}

	/**
	 * Shows the progress dialog later on the handler's thread, so it can be called from a worker.
	 */
	protected final void postShowProgress(String text) {
		postToUi(new ProgressMessageTask(this, text));
	}

	protected final void hideProgress() {
		removeProgress(false);
	}

	protected final void showLongToast(String message) {
		sendObjectMessage(MESSAGE_SHOW_LONG_TOAST, message);
	}

	/**
	 * Lets a worker thread end the busy state on the handler's thread.
	 */
	protected final void postEndBusy() {
		postToUi(new EndBusyTask(this));
	}

	protected final void showShortToast(String message) {
		sendObjectMessage(MESSAGE_SHOW_SHORT_TOAST, message);
	}

	/**
	 * Example: at count 2 the spinner stays and the count drops to 1; at count 1 the spinner is
	 * removed and the count drops to 0; at 0 nothing changes.
	 */
	protected final void endBusy() {
		if (1 == busyCount && spinnerShown) {
			removeDialog(SPINNER_DIALOG_ID);
			spinnerShown = false;
		}

		if (busyCount > 0) {
			busyCount--;
		}
	}

	/**
	 * Does nothing before initViews or when the layout has no title view; otherwise the text is
	 * set on the UI thread.
	 */
	protected final void setTitleText(final String title) {
		if (null != titleControlView)
			runOnUiThread(new ShowTextTask(this, title));
	}

	/**
	 * Removes only the OK/cancel dialog; the single-button confirm dialog is left alone.
	 */
	protected final void dismissConfirmDialog() {
		try {
			removeDialog(OK_CANCEL_DIALOG_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void setAnnotateText(String text) {
		if (null != titleControlView)
			runOnUiThread(new ShowAnnotateTextTask(this, text));
	}

	/**
	 * Acts only when the spinner is up and the count is positive; then it clears both at once,
	 * whatever the nesting depth.
	 */
	protected final void resetBusy() {
		if (busyCount > 0 && spinnerShown) {
			removeDialog(SPINNER_DIALOG_ID);
			busyCount = 0;
			spinnerShown = false;
		}
	}

	/**
	 * Safe to call before onCreate sets sessionManager; it then returns at once.
	 */
	protected final void flushSession() {
		if (sessionManager == null) {
			return;
		}

		sessionManager.clearPageLoadThreads();
	}

	protected final boolean isScreenOn() {
		return screenOn;
	}

	/**
	 * Uses the locale saved in initViews and falls back to the current configuration before that.
	 */
	protected final String getCountry() {
		return locale == null ? getResources().getConfiguration().locale.getCountry() : locale.getCountry();
	}

	/**
	 * Depends on displayMetrics from initViews, which onConfigurationChanged refreshes on
	 * rotation.
	 */
	protected final int getScreenWidth() {
		return displayMetrics.widthPixels;
	}

	/**
	 * A language change restarts the screen with its own intent. A change of orientation alone
	 * reloads the display metrics and tells the layout listener. Both checks need the locale from
	 * initViews.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		AppLog.logErrorWithClass(getClass(), "onConfigurationChanged");
		// Example: saved language en and new language fr leads to finish and restart; en to EN
		// counts as the same.
		if (locale != null && !locale.getLanguage().equalsIgnoreCase(newConfig.locale.getLanguage())) {
			Intent localIntent = getIntent();
			finish();
			startActivity(localIntent);
		} else if (locale != null && lastOrientation != newConfig.orientation) {
			lastOrientation = newConfig.orientation;
			display.getMetrics(displayMetrics);
			if (layoutListener != null) {
				layoutListener.onSizeChanged();
			}
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The crash reporter is installed before anything else runs. The session manager is a shared
	 * instance, while SessionState is created anew on each onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashReporter.install(BaseActivity.this);
		AppLog.logInfoWithClass(getClass(), "onCreate : " + getClass().getSimpleName());

		if (sessionManager == null) {
			sessionManager = DotNoteManager.getInstance(this);
		}

		storage = new SessionState(getApplicationContext());
		super.onCreate(savedInstanceState);
		// onCreate runs on the main thread, so this renames the UI thread after the current
		// subclass.
		Thread.currentThread().setName(this.getClass().getSimpleName());
	}

	/**
	 * Runs once per id until removeDialog; field values such as inverseSpinner, cancelable and
	 * progressMessage are read only at this point.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case SPINNER_DIALOG_ID:
			dialog = new Dialog(this, R.style.transparentDialog);
			if (inverseSpinner) {
				dialog.setContentView(R.layout.item_spinner_inverse);
			} else {
				dialog.setContentView(R.layout.item_spinner);
			}
			// The spinner can be cancelled with back, which calls cancelListener if one was set
			// before the spinner was built.
			dialog.setCancelable(true);
			if (cancelListener != null) {
				dialog.setOnCancelListener(cancelListener);
			}
			break;
		case PROGRESS_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(progressMessage);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(cancelable);
			if (cancelListener != null) {
				progressDialog.setOnCancelListener(cancelListener);
			}
			break;
		case DOCUMENT_FILE_OPEN_DIALOG_ID:
			FileOpenDialog fileDialog = new FileOpenDialog(this);
			fileDialog.setTitle(R.string.MSG_MENU_FILE_OPEN);
			fileDialog.setFileFilter(new DocumentFileFilter(this));
			// The file chooser starts at external storage when it is mounted, or otherwise at the
			// system root directory.
			if (UiHelper.isExternalStorageMounted()) {
				fileDialog.setPath(Environment.getExternalStorageDirectory().getAbsolutePath());
			} else {
				fileDialog.setPath(Environment.getRootDirectory().getAbsolutePath());
			}
			fileDialog.setSelectionListener(new FileNameCallback(this));
			dialog = fileDialog.create();
			break;
		case LIST_DIALOG_ID:
			dialog = new AlertDialog.Builder(this).setTitle(progressMessage).setItems(dialogItems, null).create();
			break;
		// Both the helper and its AlertDialog are stored, because showDownloadDialog uses them
		// right after showDialog returns.
		case DOWNLOAD_DIALOG_ID:
			downloadDialog = new DownloadDialog(this);
			downloadAlertDialog = downloadDialog.create();
			downloadAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A color of 0 is fully transparent, so only the dialog's own content is drawn.
			downloadAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog = downloadAlertDialog;
			break;
		default:
			break;
		}

		return dialog;
	}

	/**
	 * Builds the bundle-driven dialogs; the button listeners are built with this activity and
	 * created once per dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case OK_CANCEL_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			if (args.containsKey("KEY_TITLE")) {
				builder.setTitle(args.getString("KEY_TITLE"));
			}
			if (args.containsKey("KEY_MESSAGE")) {
				builder.setMessage(args.getString("KEY_MESSAGE"));
			}
			builder.setPositiveButton(R.string.MSG_CONFIRM_OK, new PositiveActionListener(this));
			builder.setNegativeButton(R.string.MSG_CONFIRM_CANCEL, new NegativeActionListener(this));
			dialog = builder.create();
			break;
		case CONFIRM_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			if (args.containsKey("KEY_TITLE")) {
				builder.setTitle(args.getString("KEY_TITLE"));
			}

			if (args.containsKey("KEY_MESSAGE")) {
				builder.setMessage(args.getString("KEY_MESSAGE"));
			}
			builder.setPositiveButton(R.string.MSG_CONFIRM_OK, new PositiveClickListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}

		return dialog;
	}

	/**
	 * Drops the stream receiver and runs ViewCleaner over the whole view tree before the Activity
	 * is torn down.
	 */
	@Override
	protected void onDestroy() {
		AppLog.logInfoWithClass(getClass(), "onDestroy : " + getClass().getSimpleName());
		toggleStreamReceiver(false);
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	/**
	 * Closes download and name dialogs, clears the spinner, stops shared workers and page loads,
	 * cancels the timer, which drops any pending scheduled task, and empties both caches. The
	 * screen-off and stream receivers registered in onResume are removed here, which keeps the two
	 * methods paired.
	 */
	@Override
	protected void onPause() {
		AppLog.logInfoWithClass(getClass(), "onPause : " + getClass().getSimpleName());
		if (null != downloadDialog) {
			downloadDialog.cancel();
		}
		if (null != nameRequestDialog) {
			if (nameRequestDialog.isShowing()) {
				nameRequestDialog.dismiss();
			}
			nameRequestDialog = null;
		}
		// Removing the download dialog makes showDownloadDialog build a new one next time.
		removeDialog(DOWNLOAD_DIALOG_ID);
		resetBusy();
		stopWorkers();
		flushSession();

		if (null != timer) {
			timer.cancel();
			timer = null;
		}

		if (null != fileCache) {
			fileCache.clear();
		}

		if (null != bitmapCache) {
			bitmapCache.clearAll(false);
		}

		System.gc();
		unregisterSafely(screenOffReceiver);
		toggleStreamReceiver(false);
		AppLog.logMemoryUsage(this);
		super.onPause();
	}

	/**
	 * Runs on every show, after onCreateDialog when that runs, so a reused alert picks up the new
	 * title and message.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
		AlertDialog alert = null;
		switch (id) {
		case CONFIRM_DIALOG_ID:
			alert = ((AlertDialog) dialog);
			// The single-button confirm cannot be dismissed with back, so OK is its only way out.
			alert.setCancelable(false);
			if (args.containsKey("KEY_TITLE")) {
				alert.setTitle(args.getString("KEY_TITLE"));
			}
			if (args.containsKey("KEY_MESSAGE")) {
				alert.setMessage(args.getString("KEY_MESSAGE"));
			}
			break;
		case OK_CANCEL_DIALOG_ID:
			alert = ((AlertDialog) dialog);
			if (args.containsKey("KEY_TITLE")) {
				alert.setTitle(args.getString("KEY_TITLE"));
			}
			if (args.containsKey("KEY_MESSAGE")) {
				alert.setMessage(args.getString("KEY_MESSAGE"));
			}
			break;
		default:
			super.onPrepareDialog(id, dialog, args);
			break;
		}
	}

	@Override
	protected void onResume() {
		AppLog.logInfoWithClass(getClass(), "onResume : " + getClass().getSimpleName());
		// This local variable hides the field; the field is the value saved by initViews.
		Locale locale = getResources().getConfiguration().locale;
		if (null != this.locale && this.locale.getCountry() != locale.getCountry()) {
			onConfigurationChanged(getResources().getConfiguration());
		}
		PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only sets the flag to true; a screen that is off leaves the flag unchanged.
		if (power.isScreenOn()) {
			screenOn = true;
		}

		screenOff = false;
		// Registered on every resume and unregistered in onPause, so each registration has a
		// matching removal.
		registerReceiver(screenOffReceiver, screenOffFilter);
		// Subclasses that are not StreamingViewerActivity start listening for stream broadcasts
		// here.
		toggleStreamReceiver(true);
		super.onResume();
	}

}
