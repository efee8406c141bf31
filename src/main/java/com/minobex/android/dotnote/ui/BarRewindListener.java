package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Unlike play or stop, rewind is forwarded without checking isEnabled.
 */
final class BarRewindListener implements View.OnClickListener {
	final CBtnBarControlView owner;
	BarRewindListener(CBtnBarControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		if (null != owner.listener) {
			owner.listener.rewind();
		}
	}
}
