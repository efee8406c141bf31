package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Unlike play or stop, previous is forwarded without checking isEnabled.
 */
final class BarPreviousListener implements View.OnClickListener {
	final CBtnBarControlView owner;
	BarPreviousListener(CBtnBarControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		if (null != owner.listener) {
			owner.listener.previous();
		}
	}
}
