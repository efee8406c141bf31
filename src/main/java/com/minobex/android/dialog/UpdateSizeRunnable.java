/*
 * Shows the total size and fixes the unit that progress updates reuse. 2,097,152 bytes is 2048 KB,
 * which is over 1024, so it shows " / 2.00 MB", while exactly 1,048,576 bytes stays " / 1024.00
 * KB".
 */
package com.minobex.android.dialog;

final class UpdateSizeRunnable implements Runnable {
	final DownloadDialog owner;
	UpdateSizeRunnable(DownloadDialog _owner) {
		owner = _owner;
	}

		
		@Override
		public final void run() {
			float kbyte = owner.totalBytes / 1024f;
			float mbyte;
			if(kbyte > 1024f) {
				owner.sizeInMb = true;
				mbyte = kbyte / 1024f;
				owner.totalSizeText.setText(String.format(" / %.2f MB", mbyte));
			}
			else {
				owner.sizeInMb = false;
				owner.totalSizeText.setText(String.format(" / %.2f KB", kbyte));
			}
		}
}
