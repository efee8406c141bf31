package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Forwards pause only when a listener exists and reports itself enabled.
 */
final class BarPauseListener implements View.OnClickListener {
	final CBtnBarControlView owner;
	BarPauseListener(CBtnBarControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		if (null != owner.listener && owner.listener.isEnabled()) {
			owner.listener.pause();
		}
	}
}
