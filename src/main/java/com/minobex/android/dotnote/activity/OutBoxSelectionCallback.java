/*
 * Action handler for the outbox list: delete asks for confirmation, the enabled check requires a
 * selection, and share, archive, annotate, cancel and ok do nothing.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.ui.ActionListener;

final class OutBoxSelectionCallback implements ActionListener
{
	final OutBoxActivity activity;
	
	OutBoxSelectionCallback(OutBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void share() {
	}

	@Override
	public final void delete() {
		OutBoxActivity.confirmDelete(this.activity);
	}

	@Override
	public final void archive() {
	}

	@Override
	public final void annotate() {
	}

	@Override
	public final boolean isEnabled()
	{
		boolean valid = false;
		
		// A null item list or no checked ids both show the no-selected-page message and return
		// false.
		if (activity.items == null || activity.listView.getCheckItemIds().length <= 0) {
			activity.showMessage(activity.getString(R.string.MSG_ERROR_NO_SELECTED_PAGE));
		}
		else {
			valid = true;
		}
		
		return valid;
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final void ok() {
	}
}
