/*
 * Error dialog action for a failed outbox viewer load; it finishes the viewer activity.
 */
package com.minobex.android.dotnote.activity;

final class OutBoxViewerLoadErrorHandler implements Runnable
{
	final OutBoxViewerLoadTask parent;
	
	OutBoxViewerLoadErrorHandler(OutBoxViewerLoadTask parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.activity.finish();
	}
}
