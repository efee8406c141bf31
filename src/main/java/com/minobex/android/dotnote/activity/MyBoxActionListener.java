/*
 * Maps MyBoxActivity's action commands to its static confirm helpers. Only delete and archive act;
 * share, annotate, cancel and ok are empty.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.ui.ActionListener;

class MyBoxActionListener implements ActionListener {
	
	final MyBoxActivity owner;

	MyBoxActionListener(MyBoxActivity owner) {
		this.owner = owner;
	}

	@Override
	public void share() {
	}

	@Override
	public void delete() {
		MyBoxActivity.confirmDeleteNotes(this.owner);
	}

	@Override
	public void archive() {
		MyBoxActivity.confirmArchiveNotes(this.owner);
	}

	@Override
	public void annotate() {
	}

	@Override
	public boolean isEnabled() {
		boolean rv = true;
		// Returns false when no rows are checked, and shows MSG_ERROR_NO_SELECTED_NOTE as a side
		// effect.
		if(this.owner.listView.getCheckItemIds().length <= 0)
		{
			rv = false;
			this.owner.showMessage(this.owner.getString(R.string.MSG_ERROR_NO_SELECTED_NOTE));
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
