package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.ui.ActionListener;

/**
 * Edit-mode actions for the document page list.
 */
class DocumentActionListener implements ActionListener {
	
	final MyBoxDocumentActivity owner;

	DocumentActionListener(MyBoxDocumentActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onModeStart() {
		MyBoxDocumentActivity.startEditMode(owner);		
	}

	@Override
	public void onDelete() {
		MyBoxDocumentActivity.deleteSelectedPages(owner);
	}

	@Override
	public void onExport() {
		MyBoxDocumentActivity.exportSelectedPages(owner);
	}

	@Override
	public void onModeEnd() {
		MyBoxDocumentActivity.endEditMode(owner);
	}

	@Override
	public boolean canProceed() {
		boolean rv = true;
		// A missing adapter counts as no selection, so the action is refused with a message.
		if(owner.pageAdapter == null || owner.pageAdapter.getSelectedCount() <= 0)
		{
			rv = false;
			owner.showMessage(owner.getString(R.string.MSG_ERROR_NO_SELECTED_NOTE));
		}
		
		return rv;
	}

	@Override
	public void onSelectAll() {
	}

	@Override
	public void onRefresh() {
	}

}
