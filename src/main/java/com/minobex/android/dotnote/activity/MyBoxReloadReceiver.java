/*
 * Reloads MyBoxActivity on every broadcast it receives, without reading the intent's contents.
 */
package com.minobex.android.dotnote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MyBoxReloadReceiver extends BroadcastReceiver {
	
	final MyBoxActivity owner;
	
	MyBoxReloadReceiver(MyBoxActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			this.owner.performTask();
		} catch(Exception e) {
			// If the reload throws, the message is shown as a long toast and the activity is
			// finished.
			e.printStackTrace();
			this.owner.showLongToast(e.getMessage());
			this.owner.finish();
		}
	}

}
