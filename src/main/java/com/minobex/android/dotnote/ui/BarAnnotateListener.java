package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Forwards annotate only when a listener exists and reports itself enabled.
 */
final class BarAnnotateListener implements View.OnClickListener {
	final CBtnBarControlView owner;
	BarAnnotateListener(CBtnBarControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		// With no listener set, the click is dropped and nothing is queued for later.
		if (null != owner.listener && owner.listener.isEnabled()) {
			owner.listener.annotate();
		}
	}
}
