package com.minobex.android.dotnote.activity;

import android.view.View;

/**
 * The edit button switches edit mode; deleting is done from the button bar.
 */
final class OutBoxEditClickListener implements View.OnClickListener
{
	final OutBoxActivity activity;

	OutBoxEditClickListener(OutBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The same listener switches both into and out of edit mode.
		activity.toggleEditMode();
	}
}
