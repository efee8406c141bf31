/*
 * Writes a toggled preference's new value into the PreferenceStore as the
 * notify-receive-stored-data flag.
 */
package com.minobex.android.dotnote.activity;

import android.preference.Preference;

import com.minobex.android.dotnote.PreferenceStore;

class PrefEnableListener implements Preference.OnPreferenceChangeListener {
	
	private final PreferenceStore settings;
	
	final DOTnotePreferenceActivity owner;

	PrefEnableListener(DOTnotePreferenceActivity owner, PreferenceStore settings) {
		this.owner = owner;
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The cast expects a Boolean and throws ClassCastException otherwise; returning true lets
		// the preference keep the new value.
		settings.setNotifyReceiveStoredData((Boolean)newValue);
		return true;
	}

}
