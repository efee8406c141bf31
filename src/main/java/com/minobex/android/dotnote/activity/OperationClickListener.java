package com.minobex.android.dotnote.activity;

import android.view.View;

/**
 * Toggles edit mode of the box list.
 */
class OperationClickListener implements View.OnClickListener {
	
	final MyBoxActivity owner;

	OperationClickListener(MyBoxActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.toggleEditMode();
	}

}
