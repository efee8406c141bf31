package com.minobex.android.dotnote.activity;

/**
 * Defers sending an empty message with the given what code to the activity's handler.
 */
final class BaseActivityRunnable implements  Runnable {
    final BaseActivity activity;
	private final int index;
	 BaseActivityRunnable(BaseActivity baseActivity, int what) {
	  activity = baseActivity;
	  index = what;
	 }
	 
	 public final void run() {
	     activity.sendEmptyMessage(index);
	 }
}
