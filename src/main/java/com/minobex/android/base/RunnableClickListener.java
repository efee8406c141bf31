/*
 * Dialog button listener that runs its Runnable on click, doing nothing when the Runnable is null.
 */
package com.minobex.android.base;

import android.content.DialogInterface;

final class RunnableClickListener implements DialogInterface.OnClickListener {
	private final Runnable action;

	RunnableClickListener(Runnable runner) {
		action = runner;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		if (action != null) {
			action.run();
		}
	}
}
