/*
 * Applies one progress report: the bar position, the bytes received in the unit UpdateSizeRunnable
 * picked, and the percent text.
 */
package com.minobex.android.dialog;

import com.minobex.android.R;

final class UpdateProgressRunnable implements Runnable {
	final DownloadDialog owner;
	private final long bytes;
	private final int percent;
	
	UpdateProgressRunnable(DownloadDialog _owner, int _percent, long _bytes) {
		owner = _owner;
		percent = _percent;
		bytes = _bytes;
	}
		
		@Override
		public final void run() {
			owner.progressBar.setProgress(percent);
			float kbyte;
			float mbyte;
			if(owner.sizeInMb) {
				// For example, 1,572,864 bytes shows "1.50 MB", or "1536.00 KB" when the total was
				// 1024 KB or less.
				mbyte = bytes / 1024f / 1024f;
				owner.currentSizeText.setText(String.format("%.2f MB", mbyte));
			}
			else {
				kbyte = bytes / 1024f;
				owner.currentSizeText.setText(String.format("%.2f KB", kbyte));
			}
			owner.ratioText.setText(Integer.toString(percent)+"%");
			
			// The completion title goes out as a separate handler message, queued behind anything
			// already posted.
			if (percent >= 100) {
				owner.handler.post(new SetMessageRunnable(owner, owner.context.getString(R.string.NOTI_FILE_DOWNLOAD_05)));
			}
		}
}
