package com.minobex.android.dotnote.ui;

import android.view.View;

/**
 * Forwards a resume click without changing the view's state here.
 */
final class RecordResumeListener implements View.OnClickListener {
	final CRecordControlView owner;
	RecordResumeListener(CRecordControlView owner) { this.owner = owner; }
	@Override
	public final void onClick(View v) {
		if (null != owner.listener) {
			owner.listener.onResume();
		}
	}
}
