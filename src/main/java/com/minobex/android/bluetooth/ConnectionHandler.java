package com.minobex.android.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * The peer of an accepted RFCOMM connection: its name and address, and closing the socket.
 */
public final class ConnectionHandler {
	private final BluetoothSocket socket;

	/**
	 * Package-private; only the controller creates one, for each accepted socket.
	 */
	ConnectionHandler(BluetoothSocket socket) {
		this.socket = socket;
	}

	public final String getRemoteName() {
		return socket.getRemoteDevice().getName();
	}

	public final String getRemoteAddress() {
		return socket.getRemoteDevice().getAddress();
	}

	/**
	 * Close errors are ignored. The controller may call this twice: after the session ends and
	 * from close().
	 */
	final void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
