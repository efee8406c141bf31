/*
 * Runnable wrapper whose finally block makes endBusy run even when the task throws; the exception
 * still propagates.
 */
package com.minobex.android.dotnote.activity;

final class RunThenEndBusyTask implements Runnable {
	final BaseActivity activity;
	private final Runnable task;
	RunThenEndBusyTask(BaseActivity baseActivity, Runnable task) {
		activity = baseActivity;
		this.task = task;
	}
	
	@Override
	public final void run() {
		try {
			task.run();
		} finally {
			activity.endBusy(); 
		}
	}
}
