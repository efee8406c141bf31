package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Forwards archive only when a listener exists and reports itself enabled.
 */
final class BarArchiveListener implements View.OnClickListener {
	final CBtnBarControlView owner;
	BarArchiveListener(CBtnBarControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		// isEnabled is asked on every click, so its answer can change between clicks.
		if (null != owner.listener && owner.listener.isEnabled()) {
			owner.listener.archive();
		}
	}
}
