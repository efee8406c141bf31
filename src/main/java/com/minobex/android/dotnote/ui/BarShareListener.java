package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Forwards share only when a listener exists and reports itself enabled.
 */
final class BarShareListener implements View.OnClickListener {
	final CBtnBarControlView owner;
	BarShareListener(CBtnBarControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		// The enabled check runs before share, so a disabled bar makes share a no-op.
		if (null != owner.listener && owner.listener.isEnabled()) {
			owner.listener.share();
		}
	}
}
