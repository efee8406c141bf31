package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Forwards delete only when a listener exists and reports itself enabled.
 */
final class BarDeleteListener implements View.OnClickListener {
	final CBtnBarControlView owner;
	BarDeleteListener(CBtnBarControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		// isEnabled is checked only after the null test, so a missing listener never throws here.
		if (null != owner.listener && owner.listener.isEnabled()) {
			owner.listener.delete();
		}
	}
}
