package com.minobex.android.dotnote.activity;

import android.content.Intent;
import android.preference.Preference;

import com.minobex.android.dotnote.model.PenInfo;

/**
 * Opens pen details for the pen given at construction.
 */
class PenInfoClickListener implements Preference.OnPreferenceClickListener {
	
	final DOTnotePreferenceActivity owner;
	private final PenInfo pen;

	PenInfoClickListener(DOTnotePreferenceActivity owner, PenInfo pen) {
		this.owner = owner;
		this.pen = pen;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(owner, PenInfoActivity.class);
		// Only the pen's id is passed; the target screen looks the pen up from it.
		intent.putExtra(PenInfoActivity.penIndexExtra, pen.id);
		owner.startActivity(intent);
		
		return false;
	}

}
