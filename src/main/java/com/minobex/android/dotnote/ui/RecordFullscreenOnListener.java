package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Forwards a fullscreen-on click without changing the view's state here.
 */
final class RecordFullscreenOnListener implements View.OnClickListener {
	final CRecordControlView owner;
	RecordFullscreenOnListener(CRecordControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		// With no listener the click does nothing, and nothing is remembered.
		if (null != owner.listener) {
			owner.listener.onFullscreenOn();
		}
	}
}
