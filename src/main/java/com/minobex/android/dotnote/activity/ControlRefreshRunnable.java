/*
 * Runs on the UI thread on the lifecycle start event and ends the streaming viewer's busy state.
 */
package com.minobex.android.dotnote.activity;

final class ControlRefreshRunnable implements Runnable {
	final StreamingControlListener listener;
	
	ControlRefreshRunnable(StreamingControlListener listener) {
		this.listener = listener;
	}
	 
	public final void run() {
		this.listener.activity.endBusy();
	}
}
