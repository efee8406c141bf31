package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Forwards a discard click without changing the view's state here.
 */
final class RecordDiscardListener implements View.OnClickListener {
	final CRecordControlView owner;
	RecordDiscardListener(CRecordControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		if (null != owner.listener) {
			owner.listener.onDiscard();
		}
	}
}
