package com.minobex.data.callback;

/**
 * <p>Receiver of the files that a peer pushes over OBEX. Each call returns the OBEX response code
 * to send back: 0xA0 (OK) goes on, 0xD0 ends the session.
 */
public interface FileReceiver {

	int onConnect();

	int onDisconnect();

	/**
	 * data holds the whole object. The returned code decides whether the session goes on.
	 */
	int onObjectReceived(String name, byte[] data);
}
