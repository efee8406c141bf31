package com.minobex.android.dotnote.activity;

import android.view.View;

/**
 * The delete button switches edit mode instead of deleting at once.
 */
final class OutBoxDeleteClickListener implements View.OnClickListener
{
	final OutBoxActivity activity;

	OutBoxDeleteClickListener(OutBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.toggleEditMode();
	}
}
