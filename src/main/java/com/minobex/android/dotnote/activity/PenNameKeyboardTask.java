/*
 * Timer task that asks the input method manager to show the soft keyboard for the pen name field.
 */
package com.minobex.android.dotnote.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class PenNameKeyboardTask extends TimerTask {
	final PenInfoActivity activity;
	 PenNameKeyboardTask(PenInfoActivity activity) {
	  this.activity= activity;
	 }

	 public final void run() {
	        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(activity.nameEdit, 0);		 		 		 
	 }
}
