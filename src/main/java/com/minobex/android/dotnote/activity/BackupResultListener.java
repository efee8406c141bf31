/*
 * Reports the result of a single-note backup started by BackupStartTask back to MyBoxActivity.
 * Every outcome first removes the progress display; success also clears the cached library JSON
 * and posts a UI refresh before the completion alert.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.BackupCallback;

class BackupResultListener implements BackupCallback {
	
	final BackupStartTask owner;

	BackupResultListener(BackupStartTask owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess() {
		owner.owner.removeProgress(true);
		// Cleared so that a later load finds no cached rows and rebuilds the library instead of
		// showing the pre-backup list.
		owner.owner.storage.setJsonData(null);
		owner.owner.sendEmptyMessage(BaseActivity.MESSAGE_RUN_ON_UI_THREAD);
		owner.owner.showAlert(owner.owner.getString(R.string.MSG_BACKUP_COMPLETE_01));
	}

	@Override
	public void onError(Exception e) {
		owner.owner.removeProgress(true);
		// A null exception or an empty message falls back to MSG_BACKUP_ERROR_01.
		String msg = (e == null) ? "" : e.getMessage(); 
		if(TextUtils.isEmpty(msg)) {
			msg = owner.owner.getString(R.string.MSG_BACKUP_ERROR_01);
		}
		owner.owner.showMessage(msg);
	}

	@Override
	public void onCancelled() {
		owner.owner.removeProgress(true);
	}

}
