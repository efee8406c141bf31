package com.minobex.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.minobex.android.DOTnoteService;
import com.minobex.android.base.Notifier;
import com.minobex.obex.ObexInputStream;
import com.minobex.obex.ObexOutputStream;
import com.minobex.obex.handler.ObexHandler;
import com.minobex.obex.service.ObexService;

import java.io.IOException;

/**
 * Serves one OBEX handler on an RFCOMM server socket: a thread accepts a peer, attaches the
 * handler to the connection's streams and serves it until the session ends, then accepts the
 * next peer. The server socket is opened under the handler's name and UUID.
 */
public class BluetoothController implements ObexService {
	private BluetoothAdapter adapter = null;
	private ObexHandler handler = null;
	private DOTnoteService service = null;
	private BluetoothServerSocket serverSocket = null;
	private Thread acceptThread = null;
	/**
	 * volatile: written on the accept thread, read from disconnect() and from the receiver's
	 * thread.
	 */
	private volatile ConnectionHandler connection = null;

	public final void setHandler(ObexHandler handler) {
		this.handler = handler;
	}

	public final void initAdapter(BluetoothAdapter adapter) {
		this.adapter = adapter;
	}

	public final void setService(DOTnoteService service) {
		this.service = service;
	}

	public final DOTnoteService getService() {
		return service;
	}

	public final Notifier getNotifier() {
		return (service != null) ? service.getNotifier() : null;
	}

	/**
	 * The current peer, or the last one after its session has ended; null before the first.
	 */
	public final ConnectionHandler getConnectionHandler() {
		return connection;
	}

	public final String getServiceName() {
		return handler.getName();
	}

	public final String getDescription() {
		return handler.getUuid().toString();
	}

	public final boolean isAvailable() {
		return adapter != null && adapter.isEnabled();
	}

	public final synchronized boolean isRunning() {
		return acceptThread != null;
	}

	/**
	 * Opens the server socket and starts the accept thread, unless it is running already or
	 * Bluetooth is off.
	 */
	public final synchronized void startThread() {
		// The check and the start happen under the lock, so two callers cannot start two accept
		// threads.
		if (acceptThread != null || !isAvailable()) {
			return;
		}
		try {
			// If this throws, nothing is started and acceptThread stays null, so a later call can
			// try again.
			serverSocket = adapter.listenUsingRfcommWithServiceRecord(handler.getName(), handler.getUuid());
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The controller is its own Runnable; run() serves the server socket opened just above.
		acceptThread = new Thread(this, handler.getName());
		acceptThread.start();
	}

	public final void ensureListening() {
		startThread();
	}

	/**
	 * Closes the connection when it is with the given address; true when it was.
	 */
	public final boolean disconnect(String address) {
		// Read once into a local, since the accept thread may replace it meanwhile.
		ConnectionHandler current = connection;
		if (current == null || !current.getRemoteAddress().equals(address)) {
			return false;
		}
		current.close();
		return true;
	}

	public final void stop() {
		close();
	}

	/**
	 * Closes the server socket and the connection and ends the accept thread. The thread is also
	 * interrupted, since a blocked accept or read does not always end when its socket closes.
	 */
	public void close() {
		Thread thread;
		BluetoothServerSocket server;
		// The fields are cleared under the lock so run() sees it is no longer the current thread.
		// The blocking closes happen outside the lock.
		synchronized (this) {
			thread = acceptThread;
			server = serverSocket;
			acceptThread = null;
			serverSocket = null;
		}
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
			}
		}
		ConnectionHandler current = connection;
		if (current != null) {
			current.close();
		}
		if (thread != null) {
			thread.interrupt();
		}
	}

	@Override
	protected void finalize() {
		// Closes the sockets if the controller is collected without stop().
		close();
	}

	public final void run() {
		BluetoothServerSocket server;
		synchronized (this) {
			// Copied under the lock; close() may null the field while this thread blocks in
			// accept.
			server = serverSocket;
		}
		// The loop ends once close(), or a newer start, has replaced this thread.
		while (server != null && isCurrentThread()) {
			BluetoothSocket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				// accept throws once the server socket is closed; that is how close() ends the
				// loop.
				break;
			}
			ConnectionHandler current = new ConnectionHandler(socket);
			// Published before serving, so disconnect() and the receiver's address lookup see this
			// peer.
			connection = current;
			try {
				handler.attach(new ObexInputStream(socket.getInputStream()), new ObexOutputStream(socket.getOutputStream()));
				handler.serve();
			} catch (IOException e) {
				// the session ends; the next peer is accepted
			}
			// Closed after every session, whether it ended normally or with an IOException.
			current.close();
		}
		synchronized (this) {
			// State is cleared only if no newer thread has taken over; otherwise that thread's
			// socket would be dropped.
			if (isCurrentThread()) {
				acceptThread = null;
				serverSocket = null;
				try {
					server.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private synchronized boolean isCurrentThread() {
		return acceptThread == Thread.currentThread();
	}
}
