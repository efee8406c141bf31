/*
 * When run, sends the stored message code, with no payload, through the activity's
 * sendEmptyMessage.
 */
package com.minobex.android.dotnote.activity;

final class PositiveMessageTask implements  Runnable {
    final BaseActivity activity;
	private final int what;
	 PositiveMessageTask(BaseActivity baseActivity, int what) {
	  activity = baseActivity;
	  this.what = what;
	 }
	 
	 public final void run() {
	     activity.sendEmptyMessage(what);
	 }
}
