/*
 * Runs the pen info screen's load step; any exception is printed, shown as a long toast and then
 * closes the screen.
 */
package com.minobex.android.dotnote.activity;

final class PenInfoLoadRunnable implements Runnable {
	final PenInfoActivity activity;
	 PenInfoLoadRunnable(PenInfoActivity activity) {
		 this.activity = activity;
	 }
	 
	 public final void run() {
	  try {
		  activity.performTask();
	  } catch (Exception e) {
	   e.printStackTrace();
	   activity.showLongToast(e.getMessage());
	   activity.finish();
	  }
	 }
}
