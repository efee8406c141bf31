/*
 * Click listener that clears the typed address on the Bluetooth setting screen by setting its
 * input text to an empty string.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
		final BluetoothSettingActivity activity;
		
		ClearClickListener(BluetoothSettingActivity activity) {
			this.activity = activity;
		}
    
		@Override
		public void onClick(View v) {
			activity.addressInput.setText("");
		}
    }
