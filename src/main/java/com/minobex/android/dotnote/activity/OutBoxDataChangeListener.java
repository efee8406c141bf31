/*
 * Image-load callback for the outbox list; it posts OutBoxNotifyAdapterTask so the adapter refresh
 * runs on the UI thread.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.ui.OnImageLoadedListener;

final class OutBoxDataChangeListener implements OnImageLoadedListener
{
	final OutBoxActivity activity;
	
	OutBoxDataChangeListener(OutBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onImageLoaded() {
		activity.runOnUiThread(new OutBoxNotifyAdapterTask(this));
	}
}
