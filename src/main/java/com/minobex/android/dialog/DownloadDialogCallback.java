/*
 * Turns ApiClient download events into dialog updates, posting title, size and progress changes to
 * the owner's handler.
 */
package com.minobex.android.dialog;

import android.widget.Toast;

import com.minobex.android.R;
import com.minobex.android.base.Notifier;
import com.minobex.android.dotnote.api.DownloadListener;

final class DownloadDialogCallback implements DownloadListener {
	final DownloadDialog owner;
	
	DownloadDialogCallback(DownloadDialog _owner) {
		owner = _owner;
	}
	

	@Override
	public final void onTotalSize(long size) {
		owner.handler.post(new SetMessageRunnable(owner, owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_04)));
		// Stored before UpdateSizeRunnable is posted so that it reads this total.
		owner.totalBytes = size;
		owner.handler.post(new UpdateSizeRunnable(owner));
	}
	
	@Override
	public final void onError(String message) {
		if(owner.dialog.isShowing())
			owner.dialog.dismiss();
		Notifier.showToast(owner.context, message, Toast.LENGTH_LONG);
	}
	
	@Override
	public final void onProgress(long read) {
		// For example, 512 of 2048 bytes gives 25; this percent also decides when the completion
		// title appears.
		final int progress = (int)((float)read / owner.totalBytes * 100f);

		owner.handler.post(new UpdateProgressRunnable(owner, progress, read));
	}
}
