package com.minobex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minobex.android.dotnote.PreferenceStore;

/**
 * Starts the pen service once the device has started, when the "Start automatically" setting is on.
 */
public class BootReceiver extends BroadcastReceiver {
	/**
	 * The intent's action is not checked; any broadcast delivered here runs the setting check.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceStore.getInstance(context).isAutoStartService()) {
			// start() does nothing when the service is already running.
			DOTnoteService.start(context);
		}
	}
}
