/*
 * Handles the callbacks of a restore. Every callback first hides the progress display and then
 * shows result messages on the activity reached through RestoreConfirmListener. onRestoreDone
 * reports completion, onComplete shows MSG_APP_RESTORE_ERROR_02, and onError picks its message
 * from the exception text.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.RestoreListener;

/**
 * Reports the result of a restore started from the preference screen; owner.owner.activity is the
 * preference activity.
 */
class RestoreTaskListener implements RestoreListener {
	
	final RestoreConfirmListener owner;
	
	RestoreTaskListener(RestoreConfirmListener owner) {
		this.owner = owner;
	}

	@Override
	public void onRestoreDone() {
		this.owner.owner.activity.hideProgress();
		this.owner.owner.activity.showMessage(this.owner.owner.activity.getString(R.string.MSG_APP_RESTORE_COMPLETE_01));
	}

	@Override
	public void onError(Exception exp) {
		this.owner.owner.activity.hideProgress();
		// A null exception yields a null message, which the emptiness check below treats like an
		// empty one.
		final String errorMessage = (exp == null) ? null : exp.getMessage();
		final String completeMessage = this.owner.owner.activity.getString(R.string.MSG_APP_RESTORE_ERROR_01);
		this.owner.owner.activity.showMessage(completeMessage);
		
		// This check follows the MSG_APP_RESTORE_ERROR_01 message already shown above. Exactly "No
		// Backup File" selects MSG_APP_RESTORE_ERROR_03; any other or empty text shows
		// MSG_APP_RESTORE_ERROR_01.
		if(!TextUtils.isEmpty(errorMessage) && errorMessage.equals("No Backup File"))
		{
			final String noBackupMessage = this.owner.owner.activity.getString(R.string.MSG_APP_RESTORE_ERROR_03);
			this.owner.owner.activity.showMessage(noBackupMessage);
		}
		else
		{
			this.owner.owner.activity.showMessage(completeMessage);
		}
		
	}

	@Override
	public void onComplete() {
		this.owner.owner.activity.hideProgress();
		final String finalMessage = this.owner.owner.activity.getString(R.string.MSG_APP_RESTORE_ERROR_02);
		this.owner.owner.activity.showMessage(finalMessage);
	}

}
