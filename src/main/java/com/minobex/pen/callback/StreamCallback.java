package com.minobex.pen.callback;

/**
 * <p>Receiver of the pen's live stream: the connection, the session, the coordinates and the pen-up
 * of each stroke. Each call returns a status code.
 */
public interface StreamCallback {

	int onConnect();

	int onDisconnect();

	int onPenUp();

	/**
	 * Carries the same fields as SessionMessage.
	 */
	int onNewSession(short cause, long time, long sessionID);

	/**
	 * Signed x and y; pressure is a signed byte.
	 */
	int onCoord(long time, long pageID, short x, short y, byte pressure);

	int onNewPage(long pageID);
}
