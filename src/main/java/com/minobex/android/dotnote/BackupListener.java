/*
 * Callback for a finished backup, plus what TaskCallback declares.
 */
package com.minobex.android.dotnote;

public interface BackupListener extends TaskCallback {

	public void onBackupDone();
}
