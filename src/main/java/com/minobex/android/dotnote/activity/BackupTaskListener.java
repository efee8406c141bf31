/*
 * Receives the result of the app-wide backup started by BackupConfirmListener; owner.owner.owner
 * walks confirm listener, click listener, then the preference activity. Each callback hides the
 * progress display first and then shows exactly one message.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.BackupListener;

class BackupTaskListener implements BackupListener {
	
	final BackupConfirmListener owner;

	BackupTaskListener(BackupConfirmListener owner) {
		this.owner = owner;
	}

	@Override
	public void onBackupDone() {
		this.owner.owner.owner.hideProgress();
		this.owner.owner.owner.showMessage(this.owner.owner.owner.getString(R.string.MSG_APP_BACKUP_COMPLETE_01));
	}

	@Override
	public void onError(Exception exp) {
		this.owner.owner.owner.hideProgress();
		// The exception's own text is preferred; a null exception or an empty message falls back
		// to MSG_APP_BACKUP_ERROR_01.
		final String errorMessage = (exp == null) ? null : exp.getMessage();
		if(TextUtils.isEmpty(errorMessage)) {
			final String completeMessage = this.owner.owner.owner.getString(R.string.MSG_APP_BACKUP_ERROR_01);
			this.owner.owner.owner.showMessage(completeMessage);
		} else {
			this.owner.owner.owner.showMessage(errorMessage);
		}
	}

	@Override
	public void onComplete() {
		this.owner.owner.owner.hideProgress();
		// onComplete shows the MSG_APP_BACKUP_ERROR_02 string, distinct from both the done and
		// error messages.
		final String finalMessage = this.owner.owner.owner.getString(R.string.MSG_APP_BACKUP_ERROR_02);
		this.owner.owner.owner.showMessage(finalMessage);
	}

}
