package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Unlike share or archive, cancel is forwarded without checking isEnabled.
 */
final class BarCancelListener implements View.OnClickListener {
	final CBtnBarControlView owner;
	BarCancelListener(CBtnBarControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		// A missing listener is the only case where this click does nothing.
		if (null != owner.listener) {
			owner.listener.cancel();
		}
	}
}
