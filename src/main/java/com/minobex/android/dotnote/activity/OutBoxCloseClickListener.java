/*
 * Click handler that closes the outbox list by finishing its activity.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

final class OutBoxCloseClickListener implements View.OnClickListener
{
	final OutBoxActivity activity;

	OutBoxCloseClickListener(OutBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
