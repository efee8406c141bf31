/*
 * Carries one pen coordinate sample through the dispatch queue; dispatch replays its time, page
 * id, x, y and pressure onto a StreamCallback's onCoord and returns that result.
 */
package com.minobex.android.bluetooth;

import com.minobex.pen.callback.StreamCallback;
import com.minobex.pen.message.types.CoordMessage;

final class CoordEvent extends CoordMessage implements StreamEvent {

	CoordEvent(final StreamManager owner, final long time, final long pageId,
			final short x, final short y, final byte pressure) {
		super(time, pageId, x, y, pressure);
		this.owner = owner;
	}

	final StreamManager owner;

	@Override
	public final int dispatch(final StreamCallback cb) {
		return cb.onCoord(getTime(), getPageId(), getX(), getY(), getPressure());
	}
}
