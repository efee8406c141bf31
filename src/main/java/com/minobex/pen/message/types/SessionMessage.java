package com.minobex.pen.message.types;

import com.minobex.pen.message.Message;

/**
 * <p>A new pen session: its cause, time and session id (the pen id).
 */
public class SessionMessage implements Message {

	private final short cause;
	private final long time;
	private final long sessionId;

	/**
	 * All fields are final and set once, here.
	 */
	public SessionMessage(short cause, long time, long sessionId) {
		this.cause = cause;
		this.time = time;
		this.sessionId = sessionId;
	}

	public short getCause() {
		return cause;
	}

	public long getTime() {
		return time;
	}

	public long getSessionId() {
		return sessionId;
	}

	public int getType() {
		// Fixed code 2, distinct from every other message type.
		return 2;
	}
}
