/*
 * Runs as a started, unbound service that connects the pen's Bluetooth traffic to the note store.
 * onCreate builds the notifier, sets up StreamManager and, when an adapter exists, the file
 * channel, then registers for Bluetooth broadcasts and starts listening. onDestroy undoes these
 * steps. A file pushed by a pen reaches onObjectReceived through the file channel. It is written
 * to disk, split into pages, saved, and announced by broadcasts and an optional notification. The
 * returned int is the OBEX response code for the sender.
 */
package com.minobex.android;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.minobex.android.base.Notifier;
import com.minobex.android.base.UiHelper;
import com.minobex.android.bluetooth.BluetoothSessionManager;
import com.minobex.android.bluetooth.StreamManager;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.DotNoteManager;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.activity.MyBoxViewerActivity;
import com.minobex.android.dotnote.activity.ViewerSourceType;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.data.callback.FileReceiver;
import com.minobex.document.DocumentSource;
import com.minobex.document.ink.Page;
import com.minobex.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Background service: owns the notifier, listens for the pen's live stream (StreamManager) and
 * for the files it pushes (BluetoothSessionManager) while Bluetooth is on, and stores each
 * received file.
 */
public class DOTnoteService extends Service implements FileReceiver {
	/**
	 * OBEX response codes returned to the sending peer: success, or internal server error for
	 * every failed receive.
	 */
	private static final int OBEX_OK = 0xA0;
	private static final int OBEX_INTRNL_SRVR_ERROR = 0xD0;

	/**
	 * Created in onCreate and null before that; BluetoothController.getNotifier reaches it through
	 * getNotifier.
	 */
	private Notifier notifier = null;
	/**
	 * Stays null when the device has no Bluetooth adapter, which is why startListening and
	 * stopListening check it.
	 */
	private BluetoothSessionManager fileChannel = null;

	/**
	 * Bluetooth on starts listening, off stops it; a dropped link ends the pen's stream session.
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// With ERROR as the default, a missing state extra matches neither branch and is
				// ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_ON) {
					startListening();
				} else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
					// Listening stops as early as TURNING_OFF; the later OFF repeats the call, and
					// for the file channel there is then nothing left to close.
					stopListening();
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
				// A dropped link from any device is passed on by its address; a broadcast without
				// a device is skipped.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					StreamManager.notifyStreamChange(device.getAddress());
				}
			}
		}
	};

	/**
	 * Checks first, so a second call, such as one from BootReceiver, sends no further start.
	 */
	public static void start(Context context) {
		if (!UiHelper.isServiceRunning(context, DOTnoteService.class)) {
			context.startService(new Intent(context, DOTnoteService.class));
		}
	}

	public final Notifier getNotifier() {
		return notifier;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients only start the service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notifier = new Notifier(this);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// StreamManager is set up even without an adapter; only the file channel needs one.
		StreamManager.getOrCreate(adapter, this);
		if (adapter != null) {
			// Passes this twice, once as the owning service that supplies the notifier and once as
			// the FileReceiver for each object.
			fileChannel = new BluetoothSessionManager(adapter, this, this);
		}

		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(bluetoothReceiver, filter);

		// If Bluetooth is off, BluetoothController.startThread returns without opening a socket,
		// and the STATE_ON broadcast starts listening later.
		startListening();
	}

	@Override
	public void onDestroy() {
		// Unregisters first, so no state broadcast can restart listening during teardown.
		unregisterReceiver(bluetoothReceiver);
		stopListening();
		StreamManager.release();
		super.onDestroy();
	}

	private void startListening() {
		StreamManager.startListening();
		if (fileChannel != null) {
			fileChannel.startThread();
		}
	}

	private void stopListening() {
		StreamManager.stopListening();
		if (fileChannel != null) {
			fileChannel.stop();
		}
	}

	public int onConnect() {
		return OBEX_OK;
	}

	public int onDisconnect() {
		return OBEX_OK;
	}

	/**
	 * Runs on the file channel's thread: the file is saved under AppPaths.pgcDir, its pages are
	 * stored, the file is registered in the OutBox, and the library and viewers are told.
	 */
	public int onObjectReceived(String name, byte[] data) {
		// Without external storage the user is notified, nothing is written and the peer gets the
		// error code.
		if (!UiHelper.isExternalStorageMounted()) {
			notifier.notifyNoSdCard();
			return OBEX_INTRNL_SRVR_ERROR;
		}
		try {
			// A null copy result and a file that DocumentSource cannot open both end in the error
			// code.
			File file = FileUtils.copyStreamToFile(new ByteArrayInputStream(data), new File(AppPaths.pgcDir, name));
			DocumentSource source = (file != null) ? DocumentSource.open(file) : null;
			if (source == null) {
				return OBEX_INTRNL_SRVR_ERROR;
			}

			DotNoteManager manager = DotNoteManager.getInstance(this);
			// The sending pen's address comes from the file channel's current connection and is
			// stored with each page.
			String deviceAddress = fileChannel.getConnectionHandler().getRemoteAddress();
			ArrayList pages = new ArrayList();
			PageData received = null;
			for (int i = 0; i < source.pageCount(); i++) {
				Page page = source.getPage(i);
				// Every page goes into pages, including pages for which saveDocument returns null;
				// those pages skip the broadcast.
				pages.add(page);
				PageData thumb = manager.saveDocument(page, deviceAddress);
				if (thumb == null) {
					continue;
				}
				// After the loop this holds the last page that was saved, and the notification
				// shows that page.
				received = thumb;

				Intent pageIntent = new Intent("com.minobex.android.dotnote.activity.PageViewerActivity");
				// A noteFileId above 0 opens the page as a DOCUMENT; for example, 7 gives
				// DOCUMENT, while 0 or less gives TEMP.
				pageIntent.putExtra(MyBoxViewerActivity.EXTRA_BROADCAST_MYBOX_VIEW_TYPE, (thumb.noteFileId > 0) ? ViewerSourceType.DOCUMENT : ViewerSourceType.TEMP);
				pageIntent.putExtra(MyBoxViewerActivity.EXTRA_PEN_INFO_IDX, thumb.penId);
				pageIntent.putExtra(MyBoxViewerActivity.EXTRA_DOCUMENT_DATA_IDX, thumb.noteFileId);
				sendBroadcast(pageIntent);
			}
			// The OutBox entry lists all pages of the file.
			manager.createOutboxFile(file.getPath(), pages, false);

			sendBroadcast(new Intent("com.minobex.android.dotnote.activity.MyBoxActivity"));

			// A notification goes out only when at least one page was saved and the setting is on.
			if (received != null && PreferenceStore.getInstance(this).getNotifyReceiveStoredData()) {
				notifier.notifyReceived(received.pageAddress, received.id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure answers with the error code, and pages saved before it stay saved.
			return OBEX_INTRNL_SRVR_ERROR;
		}
		return OBEX_OK;
	}
}
