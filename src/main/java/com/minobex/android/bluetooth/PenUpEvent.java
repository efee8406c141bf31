/*
 * Queued pen-lift event with no payload; dispatch calls onPenUp on the given callback and returns
 * its result.
 */
package com.minobex.android.bluetooth;

import com.minobex.pen.callback.StreamCallback;
import com.minobex.pen.message.types.PenUpMessage;

final class PenUpEvent extends PenUpMessage implements StreamEvent {

	PenUpEvent(StreamManager owner) {
		this.owner = owner;
	}

	final StreamManager owner;

	@Override
	public final int dispatch(final StreamCallback cb) {
		return cb.onPenUp();
	}
}
