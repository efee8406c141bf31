/*
 * Runnable that sends the activity an empty message carrying the what code fixed at construction.
 */
package com.minobex.android.dotnote.activity;

final class NegativeMessageTask implements Runnable {
	final BaseActivity activity;
	private final int what;
	NegativeMessageTask(BaseActivity baseActivity, int what) {
		activity = baseActivity;
		this.what = what;
	}
	
	@Override
	public final void run() {
		activity.sendEmptyMessage( what );
	}
}
