/*
 * Loads the outbox viewer's note either from a file path or from the database, checks that the
 * note and its file exist, and sends empty message 257. Failures end busy state and show the error
 * with a handler that finishes the activity.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import java.io.File;

final class OutBoxViewerLoadTask implements Runnable
{
	final OutBoxViewerActivity activity;
	
	OutBoxViewerLoadTask(OutBoxViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		try {
			// The file path is used only when it is non-empty and no positive entry index is
			// stored.
			if (!TextUtils.isEmpty(this.activity.storage.getOutBoxOpenFilePath()) && this.activity.storage.getOutBoxDataIdx() <= 0L) {
				OutBoxViewerActivity.openOutBoxFile(this.activity, this.activity.storage.getOutBoxOpenFilePath());
			}
			else {
				OutBoxViewerActivity.loadFromDatabase(this.activity, this.activity.storage.getOutBoxDataIdx());
			}

			if (this.activity.note == null) throw new Exception("정보를 찾을 수 없습니다.");

			File thumbFile = new File(this.activity.note.filePath);

			if (!thumbFile.exists()) throw new Exception();

			this.activity.sendEmptyMessage(257);
		}
		catch (Exception e) {
			e.printStackTrace();
			this.activity.endBusy();
			this.activity.showError(e, new OutBoxViewerLoadErrorHandler(this));
		}
	}
}
