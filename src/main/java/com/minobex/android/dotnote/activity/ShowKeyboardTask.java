/*
 * Timer task that asks the input method manager to show the soft keyboard for the address field;
 * flag 0 requests it without the implicit or forced options.
 */
package com.minobex.android.dotnote.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

	final class ShowKeyboardTask extends TimerTask {
		final BluetoothSettingActivity activity;
		ShowKeyboardTask(BluetoothSettingActivity activity) {
			this.activity = activity;
			
		}
		@Override
		public final void run() {
			InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(activity.addressInput, 0);
		}
		
	}
