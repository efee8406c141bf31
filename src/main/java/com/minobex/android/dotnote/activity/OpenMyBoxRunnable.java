/*
 * Run after a pen is renamed successfully, it opens MyBoxActivity and finishes the pen info
 * screen, so going back does not return to it.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;

final class OpenMyBoxRunnable implements Runnable {
	final PenInfoSaveListener parent;
	
	 OpenMyBoxRunnable(PenInfoSaveListener penInfoSaveListener) {
	  parent = penInfoSaveListener;
	 }
	 
	 public final void run() {
	  Intent intent = new Intent(parent.activity, MyBoxActivity.class);
	  parent.activity.startActivity(intent);
	  parent.activity.finish();
	 }
	}
