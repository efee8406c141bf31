/*
 * Click handler that closes the pen color settings by finishing the activity.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class PenColorCloseListener implements View.OnClickListener
{
	final PenColorSettingActivity activity;
	
	PenColorCloseListener(PenColorSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
