/*
 * Image-load callback that hands the adapter refresh to OutBoxAnnotateNotifyTask through
 * runOnUiThread, so the refresh runs on the UI thread whichever thread reports the load.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.ui.OnImageLoadedListener;

final class OutBoxAnnotateDataChangeListener implements OnImageLoadedListener
{
	final OutBoxAnnotateActivity activity;
	
	OutBoxAnnotateDataChangeListener(OutBoxAnnotateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onImageLoaded() {
		activity.runOnUiThread(new OutBoxAnnotateNotifyTask(this));
	}
}
