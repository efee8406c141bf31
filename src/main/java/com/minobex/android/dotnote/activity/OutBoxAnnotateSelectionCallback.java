/*
 * Action handler for the annotate screen: only annotate, cancel and the enabled check do anything,
 * while share, delete, archive and ok are empty.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.ui.ActionListener;

final class OutBoxAnnotateSelectionCallback implements ActionListener
{
	final OutBoxAnnotateActivity activity;
	
	OutBoxAnnotateSelectionCallback(OutBoxAnnotateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void share() {
	}

	@Override
	public final void delete() {
	}

	@Override
	public final void archive() {
	}

	@Override
	public final void annotate() {
		OutBoxAnnotateActivity.confirmAnnotate(this.activity);
	}

	/**
	 * Gates actions on a selection: it returns true when the adapter exists with at least one
	 * selected item, and otherwise shows the no-selected-note message and returns false.
	 */
	@Override
	public final boolean isEnabled()
	{
		boolean valid = false;
		
		if (this.activity.adapter != null && this.activity.adapter.getSelectedCount() > 0) {
			valid = true;
		}
		else {
			this.activity.showMessage(this.activity.getString(R.string.MSG_ERROR_NO_SELECTED_NOTE));
		}
		
		return valid;
	}

	@Override
	public final void cancel() {
		this.activity.finish();
	}

	@Override
	public final void ok() {
	}
}
