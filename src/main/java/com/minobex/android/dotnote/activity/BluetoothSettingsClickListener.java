/*
 * Opens the system Bluetooth settings through the platform ACTION_BLUETOOTH_SETTINGS intent
 * action, rather than a screen of this app.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.preference.Preference;

class BluetoothSettingsClickListener implements Preference.OnPreferenceClickListener {
	
	final DOTnotePreferenceActivity owner;

	BluetoothSettingsClickListener(DOTnotePreferenceActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		owner.startActivity(intent);
		
		// Returning true consumes the click.
		return true;
	}

}
