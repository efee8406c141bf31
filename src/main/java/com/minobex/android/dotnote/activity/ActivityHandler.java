/*
 * Handler that forwards each message it receives to the owning BaseActivity's dispatchMessage.
 */
package com.minobex.android.dotnote.activity;

import android.os.Handler;
import android.os.Message;

final class ActivityHandler extends Handler {
	final BaseActivity activity;
	ActivityHandler(BaseActivity baseActivity) {
		activity = baseActivity;
	}
	@Override
	public final void handleMessage(Message msg) {
		activity.dispatchMessage(msg);
	}
}
