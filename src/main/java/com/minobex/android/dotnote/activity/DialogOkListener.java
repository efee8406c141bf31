/*
 * Runs the preference activity's pendingAction, if one is set, when the dialog button is clicked;
 * which button was pressed is ignored, and with none set nothing happens.
 */
package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
	
	final DOTnotePreferenceActivity owner;

	DialogOkListener(DOTnotePreferenceActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		if(this.owner.pendingAction != null)
		{
			this.owner.pendingAction.run();
		}
	}

}
