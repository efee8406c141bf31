/*
 * Starts an outbox delete by handing OutBoxDeleteWorker to the activity's runWhileBusy with false
 * as its flag.
 */
package com.minobex.android.dotnote.activity;

final class OutBoxDeleteTask implements Runnable
{
	final OutBoxActivity activity;

	OutBoxDeleteTask(OutBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.runWhileBusy(false, new OutBoxDeleteWorker(this));
	}
}
