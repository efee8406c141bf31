/*
 * Backs up the first checked library row. It shows a waiting progress, resolves the row to its
 * NoteFile through the session manager, and starts a BackupNoteTask kept in MyBoxActivity's static
 * streamWorker field, with BackupResultListener receiving the outcome.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.BackupNoteTask;
import com.minobex.android.dotnote.model.LibraryRow;
import com.minobex.android.dotnote.model.NoteFile;

class BackupStartTask implements Runnable {
	
	final MyBoxActivity owner;

	BackupStartTask(MyBoxActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showProgress(owner.getString(R.string.MSG_WAITING));
		// Needs at least one checked item; the checked id is used as the adapter position and its
		// row value as the note id.
		LibraryRow row = (LibraryRow)owner.adapter.getItem((int)owner.listView.getCheckItemIds()[0]);
		NoteFile note = owner.sessionManager.getNoteFileById(row.value);
		// The field is static, so each new backup replaces the reference to any earlier worker.
		MyBoxActivity.streamWorker = new BackupNoteTask(owner.getApplicationContext(), note, owner.getNameRequestListener());
		MyBoxActivity.streamWorker.setListener(new BackupResultListener(this));
		MyBoxActivity.streamWorker.start();
	}

}
