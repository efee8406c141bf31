/*
 * Queued session event holding cause, time and session id for onNewSession; DispatchThread also
 * creates one with cause 0 and the current time.
 */
package com.minobex.android.bluetooth;

import com.minobex.pen.callback.StreamCallback;
import com.minobex.pen.message.types.SessionMessage;

final class SessionEvent extends SessionMessage implements StreamEvent {

	SessionEvent(final StreamManager owner, final short cause, final long time, final long sessionId) {
		super(cause, time, sessionId);
		this.owner = owner;
	}

	final StreamManager owner;
		
	@Override
	public final int dispatch(final StreamCallback cb) {
		return cb.onNewSession(getCause(), getTime(), getSessionId());
	}
}
