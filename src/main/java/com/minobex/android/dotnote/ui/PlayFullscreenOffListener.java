/*
 * Relays a fullscreen-off click to whatever listener its owning play control view holds when the
 * click arrives.
 */
package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Click handler that forwards to the listener's onFullscreenOff.
 */
final class PlayFullscreenOffListener implements View.OnClickListener {
	final CPlayControlView owner;
	PlayFullscreenOffListener(CPlayControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		// With no listener set, the click is dropped.
		if (null != owner.listener) {
			owner.listener.onFullscreenOff();
		}
	}
}
