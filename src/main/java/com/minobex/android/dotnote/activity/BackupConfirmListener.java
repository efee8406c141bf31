package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

import com.minobex.android.R;
import com.minobex.android.dotnote.BackupTask;

class BackupConfirmListener implements DialogInterface.OnClickListener {
	
	final BackupClickListener owner;

	BackupConfirmListener(BackupClickListener owner) {
		this.owner = owner; 
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.owner.showProgress(this.owner.owner.getString(R.string.MSG_APP_BACKUP_ING));
		// The task is kept in the activity's backupTask field, so a later backup replaces the
		// reference.
		BackupTask backuper = new BackupTask();
		this.owner.owner.backupTask = backuper;
		// The listener is set before start so no result is missed.
		this.owner.owner.backupTask.setListener(new BackupTaskListener(this));
		this.owner.owner.backupTask.start();
	}

}
