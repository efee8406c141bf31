/*
 * Turns a ConfirmCallback request into a Bundle holding title and message under fixed keys and
 * hands it to the preference activity's showConfirmDialog.
 */
package com.minobex.android.dotnote.activity;

import android.os.Bundle;

class ConfirmRequestListener implements ConfirmCallback {
	
	final DOTnotePreferenceActivity owner;

	ConfirmRequestListener(DOTnotePreferenceActivity owner) {
		this.owner = owner;
	}

	@Override
	public void showConfirm(String title, String message) {
		Bundle extras = new Bundle();
		// The keys are plain literals, so whatever reads this Bundle has to use the same strings.
		extras.putString("KEY_REQUEST_CONFIRM_TITLE", title);
		extras.putString("KEY_REQUEST_CONFIRM_MESSAGE", message);
		owner.showConfirmDialog(extras);
	}

}
