/*
 * Submits stored crash stack traces, then sends message 97 to MainActivity's handler.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.CrashReporter;

class MainStartTask implements Runnable {

	final MainActivity owner;
	
	MainStartTask(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		CrashReporter.submitStackTraces();
		owner.sendEmptyMessage(97);
	}

}
