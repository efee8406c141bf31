/*
 * Preference click that asks for confirmation before restoring, handing RestoreConfirmListener to
 * the dialog.
 */
package com.minobex.android.dotnote.activity;

import android.preference.Preference;

import com.minobex.android.R;
import com.minobex.android.base.UiHelper;

final class RestoreClickListener implements Preference.OnPreferenceClickListener {
	final DOTnotePreferenceActivity activity;
	
	RestoreClickListener(DOTnotePreferenceActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		UiHelper.showConfirm(activity,
				activity.getString(R.string.MSG_APP_RESTORE_TITLE),
				activity.getString(R.string.MSG_APP_RESTORE_MESSAGE), new RestoreConfirmListener(this));
		
		// Returning false reports the click as not handled, so default preference handling still
		// runs.
		return false;
	}
}
