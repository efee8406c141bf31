/*
 * Each run adds one second to the owner's elapsed counter and reports the new total, but only
 * while a listener is set.
 */
package com.minobex.android.dotnote.ui;

import java.util.TimerTask;

final class ElapsedTimerTask extends TimerTask {

	final CRecordControlView owner;
	ElapsedTimerTask(CRecordControlView owner) { this.owner = owner; }
	
	@Override
	public final void run() {
		if (null != owner.listener) {
			owner.elapsedMillis += 1000L;
			owner.listener.onElapsed(owner.elapsedMillis);
		}
	}
}
