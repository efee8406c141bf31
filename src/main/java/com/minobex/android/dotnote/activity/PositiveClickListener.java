/*
 * Dialog click listener that runs whatever singleAction the activity holds at click time, for any
 * button.
 */
package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	PositiveClickListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if( activity.singleAction != null ) activity.singleAction.run();
    }
}
