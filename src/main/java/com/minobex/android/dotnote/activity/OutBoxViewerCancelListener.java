/*
 * Treats cancelling the dialog like the back button by calling the activity's onBackPressed.
 */
package com.minobex.android.dotnote.activity;

import android.content.DialogInterface;

final class OutBoxViewerCancelListener implements DialogInterface.OnCancelListener
{
	final OutBoxViewerActivity activity;
	
	OutBoxViewerCancelListener(OutBoxViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.onBackPressed();
	}
}
