package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Forwards a fullscreen-off click without changing the view's state here.
 */
final class RecordFullscreenOffListener implements View.OnClickListener {
	final CRecordControlView owner;
	RecordFullscreenOffListener(CRecordControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		// The listener is read per click, so replacing it takes effect on the next click.
		if (null != owner.listener) {
			owner.listener.onFullscreenOff();
		}
	}
}
