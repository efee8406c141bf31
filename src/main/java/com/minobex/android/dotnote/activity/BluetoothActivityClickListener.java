/*
 * Opens the app's BluetoothSettingActivity from the preference screen when its preference is
 * clicked.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.preference.Preference;

class BluetoothActivityClickListener implements Preference.OnPreferenceClickListener {
	
	final DOTnotePreferenceActivity owner;

	BluetoothActivityClickListener(DOTnotePreferenceActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(owner, BluetoothSettingActivity.class);
		owner.startActivity(intent);
		
		// Returning true marks the click as handled, so the framework does no further processing
		// for it.
		return true;
	}

}
