/*
 * On click, sets the owner's state to Stop first, then calls onStop only if a listener is set.
 */
package com.minobex.android.dotnote.ui;

import android.view.View;

final class RecordStopListener implements View.OnClickListener {
	final CRecordControlView owner;
	RecordStopListener(CRecordControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		owner.setState(RecordState.Stop);
		if (null != owner.listener) {
			owner.listener.onStop();
		}
	}
}
