/*
 * When an image finishes loading, posts a NotifyAdapterRunnable to the UI thread so the document
 * activity's page adapter is refreshed there.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.ui.OnImageLoadedListener;

class DataChangeListener implements OnImageLoadedListener {
	
	final MyBoxDocumentActivity owner;

	DataChangeListener(MyBoxDocumentActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onImageLoaded() {
		// Adapter change notifications must run on the UI thread, while this callback may arrive
		// on another.
		owner.runOnUiThread(new NotifyAdapterRunnable(this));
	}

}
