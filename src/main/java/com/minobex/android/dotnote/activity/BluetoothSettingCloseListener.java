/*
 * Click listener that closes the Bluetooth setting activity with finish, without going through
 * onBackPressed.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class BluetoothSettingCloseListener implements View.OnClickListener {
	final BluetoothSettingActivity activity;
	BluetoothSettingCloseListener(BluetoothSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
