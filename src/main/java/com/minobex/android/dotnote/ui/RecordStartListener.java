/*
 * On click, calls onStart on the owner's listener. Unlike the pause and stop listeners, it leaves
 * the owner's state unchanged.
 */
package com.minobex.android.dotnote.ui;

import android.view.View;

final class RecordStartListener implements View.OnClickListener {
	final CRecordControlView owner;
	RecordStartListener(CRecordControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		if (null != owner.listener) {
			owner.listener.onStart();
		}
	}
}
