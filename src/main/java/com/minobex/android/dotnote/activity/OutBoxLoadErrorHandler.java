/*
 * Dialog action for a failed outbox load; it finishes the outbox activity.
 */
package com.minobex.android.dotnote.activity;

final class OutBoxLoadErrorHandler implements Runnable
{
	final OutBoxLoadTask parent;

	OutBoxLoadErrorHandler(OutBoxLoadTask parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.activity.finish();
	}
}
