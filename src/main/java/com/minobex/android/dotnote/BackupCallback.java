/*
 * Callback for how a backup ends: success, failure with its exception, or cancellation.
 */
package com.minobex.android.dotnote;

public interface BackupCallback {
	void onSuccess();
	void onError(Exception ex);
	void onCancelled();
}
