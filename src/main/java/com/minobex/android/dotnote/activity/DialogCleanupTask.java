/*
 * Runnable that acts only while the activity flags its progress dialog as shown: it removes that
 * dialog by id and then hides the progress state.
 */
package com.minobex.android.dotnote.activity;

final class DialogCleanupTask implements Runnable {
	final BaseActivity activity;
	DialogCleanupTask(BaseActivity baseActivity) {
		activity = baseActivity;
	}
	
	@Override
	public final void run() {
	    if( activity.progressShown ) {
	        activity.removeDialog(BaseActivity.PROGRESS_DIALOG_ID);
	        activity.hideProgress();
	    }
	}
}
