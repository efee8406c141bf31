/*
 * Opens the about screen when its preference is clicked, starting AboutActivity from the
 * preference activity passed in at construction.
 */
package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.preference.Preference;

class AboutClickListener implements Preference.OnPreferenceClickListener {
	
	final DOTnotePreferenceActivity owner;

	AboutClickListener(DOTnotePreferenceActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(owner, AboutActivity.class);
		owner.startActivity(intent);
		
		// Returning false reports the click as not consumed, so the framework's own handling of
		// the preference still runs.
		return false;
	}

}
