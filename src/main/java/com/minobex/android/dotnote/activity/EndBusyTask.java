/*
 * Runnable that ends the activity's busy state when run.
 */
package com.minobex.android.dotnote.activity;

final class EndBusyTask implements Runnable {
	final BaseActivity activity;
	EndBusyTask(BaseActivity baseActivity) {
		activity = baseActivity;
	}
	
	@Override
	public final void run() {
		activity.endBusy();
	}
}
