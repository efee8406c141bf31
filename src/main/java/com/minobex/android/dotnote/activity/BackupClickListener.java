/*
 * Asks for confirmation before an app backup. A preference click shows a confirm dialog, and its
 * positive answer goes to a BackupConfirmListener that reaches the preference activity through
 * this listener's owner field.
 */
package com.minobex.android.dotnote.activity;

import android.preference.Preference;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;

class BackupClickListener implements Preference.OnPreferenceClickListener {
	
	final DOTnotePreferenceActivity owner;

	BackupClickListener(DOTnotePreferenceActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String title = owner.getString(R.string.MSG_APP_BACKUP_TITLE);
		String message = owner.getString(R.string.MSG_APP_BACKUP_MESSAGE);
		// Passing this listener, not the activity, is what lets the confirm handler walk
		// owner.owner to the activity.
		UiHelper.showConfirm(owner, title, message, new BackupConfirmListener(this));
		return false;
	}

}
