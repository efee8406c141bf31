package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

/**
 * The negative button runs positiveAction, not a negative action.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	NegativeClickListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if( activity.positiveAction != null ) activity.positiveAction.run();
    }
}
