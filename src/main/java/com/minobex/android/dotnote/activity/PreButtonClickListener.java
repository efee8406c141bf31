/*
 * Handler for the title bar's left button; it calls requestSaveAndClose on the streaming viewer
 * with Boolean true and false as its flags.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class PreButtonClickListener implements View.OnClickListener {
	final PreButtonSetupRunnable listener;
	
	PreButtonClickListener(PreButtonSetupRunnable listener) { 
		this.listener = listener; 
	}
	
	public final void onClick(View v) {
		StreamingViewerActivity.requestSaveAndClose(listener.listener.activity, Boolean.valueOf(true), false);	
	}
}
