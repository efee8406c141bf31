package com.minobex.android.dotnote.activity;

import android.view.View;

/**
 * Starts a device scan on click.
 */
final class ScanClickListener implements View.OnClickListener {
		final BluetoothSettingActivity activity;
		ScanClickListener(BluetoothSettingActivity activity) {
			this.activity = activity;
		}
		
        @Override
		public void onClick(View v) {
        	activity.pairDevice();
        }
    }
