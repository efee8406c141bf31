/*
 * Toggles MyBoxActivity's edit mode each time the attached view is clicked.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

class MyBoxEditClickListener implements View.OnClickListener {
	
	final MyBoxActivity owner;

	MyBoxEditClickListener(MyBoxActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.toggleEditMode();
	}

}
