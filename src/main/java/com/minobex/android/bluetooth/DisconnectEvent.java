/*
 * Queued marker for a lost connection that holds no data of its own; dispatch forwards it to the
 * callback's onDisconnect and returns that result.
 */
package com.minobex.android.bluetooth;

import com.minobex.pen.callback.StreamCallback;
import com.minobex.pen.message.types.DisconnectMessage;

final class DisconnectEvent extends DisconnectMessage implements StreamEvent // disconnect
{
	final StreamManager owner;

	DisconnectEvent(StreamManager owner) {
		this.owner = owner;
	}

	@Override
	public final int dispatch(final StreamCallback cb) {
		return cb.onDisconnect();
	}
}
