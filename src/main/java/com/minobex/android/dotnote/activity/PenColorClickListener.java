/*
 * Opens PenColorSettingActivity from the preference activity when its preference is clicked.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.preference.Preference;

class PenColorClickListener implements Preference.OnPreferenceClickListener {
	
	final DOTnotePreferenceActivity owner;

	PenColorClickListener(DOTnotePreferenceActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(owner, PenColorSettingActivity.class);
		owner.startActivity(intent);
		
		// Returning false leaves the click unconsumed, so the framework's own handling of the
		// preference still runs.
		return false;
	}

}
