package com.minobex.android.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.minobex.android.DOTnoteService;
import com.minobex.data.callback.FileReceiver;
import com.minobex.obex.handler.FileObexHandler;

/**
 * The file channel: serves FileObexHandler for the service and hands each received object on to
 * the service's receiver. setDatabaseBusy(true) is set while the database is being written; a
 * received object waits until it is cleared.
 */
public final class BluetoothSessionManager extends BluetoothController implements FileReceiver {
	/**
	 * Static, so the busy flag and its waiters are shared by every instance.
	 */
	private static final Object lock = new Object();
	private static boolean databaseBusy = false;

	private final FileReceiver receiver;

	public BluetoothSessionManager(BluetoothAdapter adapter, DOTnoteService service, FileReceiver receiver) {
		this.receiver = receiver;
		setHandler(new FileObexHandler(this));
		initAdapter(adapter);
		setService(service);
	}

	public static void setDatabaseBusy(boolean busy) {
		synchronized (lock) {
			BluetoothSessionManager.databaseBusy = busy;
			// Wakes every waiting receiver; each rechecks the flag.
			lock.notifyAll();
		}
	}

	public final int onConnect() {
		return receiver.onConnect();
	}

	public final int onDisconnect() {
		return receiver.onDisconnect();
	}

	public final int onObjectReceived(String name, byte[] data) {
		synchronized (lock) {
			// The loop rechecks the flag after each wake, because notifyAll wakes all waiters and
			// wait can also return spuriously.
			while (databaseBusy) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// An interrupt stops the wait, and the object is handed on even while the
					// database is still busy.
					break;
				}
			}
		}
		return receiver.onObjectReceived(name, data);
	}
}
