/*
 * Dialog dismiss listener that turns the activity's keep-screen-on setting off whenever the dialog
 * closes, whichever dialog it is.
 */
package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
	final BaseActivity activity;
	DismissListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		activity.setKeepScreenOn(false);
	}
}
