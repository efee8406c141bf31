/*
 * Finishes the preference activity when the attached view is clicked.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

class PreferenceCloseListener implements android.view.View.OnClickListener {
	
	final DOTnotePreferenceActivity owner;

	PreferenceCloseListener(DOTnotePreferenceActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.finish();
	}

}
