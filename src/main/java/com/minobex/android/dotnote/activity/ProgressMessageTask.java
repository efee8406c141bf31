/*
 * Runnable that shows the progress text fixed at construction through the activity.
 */
package com.minobex.android.dotnote.activity;

final class ProgressMessageTask implements Runnable {
	final BaseActivity activity;
	private final String text;
	ProgressMessageTask(BaseActivity baseActivity, String text) {
		activity = baseActivity;
		this.text = text;
	}
	
	@Override
	public final void run() {
		activity.showProgress(text);
	}
}
