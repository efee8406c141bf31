/*
 * Broadcast receiver that calls onScreenOff on the activity for every broadcast it receives,
 * ignoring the context and intent.
 */
package com.minobex.android.dotnote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver {
	final BaseActivity activity;
	ScreenOffReceiver(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
        activity.onScreenOff();
	}
}
