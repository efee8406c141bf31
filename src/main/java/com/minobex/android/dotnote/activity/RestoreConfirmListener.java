/*
 * Confirm handler that shows a progress message, then creates a RestoreTask on the application
 * context, stores it in activity.restoreTask and starts it.
 */
package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

import com.minobex.android.R;
import com.minobex.android.dotnote.RestoreTask;

/**
 * On confirm, shows progress and starts a restore task whose result is reported through
 * RestoreTaskListener.
 */
final class RestoreConfirmListener implements DialogInterface.OnClickListener {
	
	final RestoreClickListener owner;
	
	RestoreConfirmListener(RestoreClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so any dialog button routed to this listener starts the
		// restore.
		owner.activity.showProgress(owner.activity.getString(R.string.MSG_APP_RESTORE_ING));

		owner.activity.restoreTask = new RestoreTask(owner.activity.getApplicationContext(), owner.activity.confirmCallback);
		owner.activity.restoreTask.setListener(new RestoreTaskListener(this));
		owner.activity.restoreTask.start();
	}
}
