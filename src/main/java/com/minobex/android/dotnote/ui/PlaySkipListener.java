package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Click handler that forwards to the listener's onSkipNext.
 */
final class PlaySkipListener implements View.OnClickListener {
	final CPlayControlView owner;
	PlaySkipListener(CPlayControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		if (null != owner.listener) {
			owner.listener.onSkipNext();
		}
	}
}
