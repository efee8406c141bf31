/*
 * Handler that forwards each message it receives to DOTnotePreferenceActivity.handleMessage, on
 * the looper of the thread that built it.
 */
package com.minobex.android.dotnote.activity;

import android.os.Handler;
import android.os.Message;

final class PreferenceMessageHandler extends Handler {
	final DOTnotePreferenceActivity activity;
	
	PreferenceMessageHandler (DOTnotePreferenceActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		activity.handleMessage(msg);
	}
}
