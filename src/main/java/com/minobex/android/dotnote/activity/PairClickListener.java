/*
 * Delegates a pair-button click to BluetoothSettingActivity.pairDevice; the listener holds no
 * state besides the activity.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

/**
 * Pairs with the typed address on click.
 */
final class PairClickListener implements View.OnClickListener {
		final BluetoothSettingActivity activity;
		PairClickListener(BluetoothSettingActivity activity) {
			this.activity = activity;
		}
		
        @Override
		public void onClick(View v) {
        	activity.pairDevice();
        }
    }
