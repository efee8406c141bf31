/*
 * On click, sets the owner's state to Pause before calling onPause, so the state changes even when
 * no listener is set.
 */
package com.minobex.android.dotnote.ui;

import android.view.View;

final class RecordPauseListener implements View.OnClickListener {
	final CRecordControlView owner;
	RecordPauseListener(CRecordControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		owner.setState(RecordState.Pause);
		if (null != owner.listener) {
			owner.listener.onPause();
		}
	}
}
