/*
 * The dialog and button index are ignored, and the action field is read when the click happens,
 * not when the listener is built.
 */
package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

/**
 * Runs the activity's positiveAction, if one is set.
 */
final class PositiveActionListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	PositiveActionListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if( activity.positiveAction != null ) activity.positiveAction.run();
    }
}
