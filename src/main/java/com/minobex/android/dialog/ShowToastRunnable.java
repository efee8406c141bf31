/*
 * Shows a long toast with a download error message; posting it through the owner's handler keeps
 * the toast on that handler's thread rather than on the download worker.
 */
package com.minobex.android.dialog;

import android.widget.Toast;

import com.minobex.android.base.Notifier;

final class ShowToastRunnable implements java.lang.Runnable {
	final DownloadDialog owner;
	private final String message;
	private final int duration;

	ShowToastRunnable(DownloadDialog _owner, String message) {
		owner = _owner;
		this.message = message;
		this.duration = Toast.LENGTH_LONG;
	}

	@Override
	public final void run() {
		Notifier.showToast(owner.context, message, duration);
	}
}
