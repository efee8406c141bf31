/*
 * Writes a toggled preference's new value into the PreferenceStore as the auto-start-service flag.
 */
package com.minobex.android.dotnote.activity;

import android.preference.Preference;

import com.minobex.android.dotnote.PreferenceStore;

class PrefToggleListener implements Preference.OnPreferenceChangeListener {
	
	private final PreferenceStore settings;
	final DOTnotePreferenceActivity owner;

	PrefToggleListener(DOTnotePreferenceActivity owner, PreferenceStore settings) {
		this.owner = owner;
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The cast expects a Boolean and throws ClassCastException otherwise; returning true
		// accepts the change.
		settings.setAutoStartService((Boolean)newValue);
		return true;
	}

}
