/*
 * Relays a fullscreen-on click to the listener the owning play control view holds at click time.
 */
package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Click handler that forwards to the listener's onFullscreenOn.
 */
final class PlayFullscreenOnListener implements View.OnClickListener {

	final CPlayControlView owner;
	PlayFullscreenOnListener(CPlayControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		// Clicks before a listener is set are ignored.
		if (null != owner.listener) {
			owner.listener.onFullscreenOn();
		}
	}
		
}
