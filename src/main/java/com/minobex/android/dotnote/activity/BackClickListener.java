/*
 * Click listener that treats a tap on its view as the viewer activity's back press, routing
 * through onBackPressed.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final BaseViewerActivity activity;
	
	BackClickListener(BaseViewerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	}
}
