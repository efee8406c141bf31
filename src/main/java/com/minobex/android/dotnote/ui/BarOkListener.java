package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Unlike share or archive, ok is forwarded without checking isEnabled.
 */
final class BarOkListener implements View.OnClickListener {
	final CBtnBarControlView owner;
	BarOkListener(CBtnBarControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		// Ignored only when no listener is set; nothing else blocks ok.
		if (null != owner.listener) {
			owner.listener.ok();
		}
	}
}
