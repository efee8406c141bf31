/*
 * Dialog button handler that runs the activity's current negativeAction, read at click time; with
 * none set the click does nothing.
 */
package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

final class NegativeActionListener implements DialogInterface.OnClickListener
{
	final BaseActivity activity;
	
	NegativeActionListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.negativeAction != null) {
			activity.negativeAction.run();
		}
	}

}
