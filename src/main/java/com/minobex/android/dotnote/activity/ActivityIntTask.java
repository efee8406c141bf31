package com.minobex.android.dotnote.activity;

/**
 * Posts the stored message code to the activity when run on another thread.
 */
final class ActivityIntTask implements Runnable {
	final BaseActivity activity;
	private final int page;
	ActivityIntTask(BaseActivity baseActivity, int page) {
		activity = baseActivity;
		this.page = page;
	}
	
	@Override
	public final void run() {
		activity.sendEmptyMessage( page );
	}
}
