/*
 * Connects the action commands of the document screen to MyBoxDocumentActivity's static confirm
 * helpers for share, delete, archive and annotate; cancel and ok do nothing.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.ui.ActionListener;

class DocumentActionListener implements ActionListener {
	
	final MyBoxDocumentActivity owner;

	DocumentActionListener(MyBoxDocumentActivity owner) {
		this.owner = owner;
	}

	@Override
	public void share() {
		MyBoxDocumentActivity.confirmSharePages(owner);		
	}

	@Override
	public void delete() {
		MyBoxDocumentActivity.confirmDeletePages(owner);
	}

	@Override
	public void archive() {
		MyBoxDocumentActivity.confirmArchivePages(owner);
	}

	@Override
	public void annotate() {
		MyBoxDocumentActivity.confirmAnnotatePages(owner);
	}

	@Override
	public boolean isEnabled() {
		boolean rv = true;
		// Returns false when there is no adapter yet or nothing is selected, and as a side effect
		// shows MSG_ERROR_NO_SELECTED_NOTE.
		if(owner.pageAdapter == null || owner.pageAdapter.getSelectedCount() <= 0)
		{
			rv = false;
			owner.showMessage(owner.getString(R.string.MSG_ERROR_NO_SELECTED_NOTE));
		}
		
		return rv;
	}

	@Override
	public void cancel() {
	}

	@Override
	public void ok() {
	}

}
