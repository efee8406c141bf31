/*
 * Sets the download dialog's title; it is posted through the owner's handler so the change runs on
 * that handler's thread.
 */
package com.minobex.android.dialog;

final class SetMessageRunnable implements Runnable {
	final DownloadDialog owner;

	private final String message;
	
	SetMessageRunnable(DownloadDialog _owner, String _message) {
		owner = _owner;
		message = _message;
	}

		@Override
		public final void run() {
			owner.titleText.setText(this.message);
		}
}
