package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Forwards stop only when a listener exists and reports itself enabled.
 */
final class BarStopListener implements View.OnClickListener {
	final CBtnBarControlView owner;
	BarStopListener(CBtnBarControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		if (null != owner.listener && owner.listener.isEnabled()) {
			owner.listener.stop();
		}
	}
}
