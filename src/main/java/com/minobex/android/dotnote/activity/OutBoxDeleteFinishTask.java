/*
 * Finishes the outbox activity from the dialog shown after every listed item was deleted.
 */
package com.minobex.android.dotnote.activity;

final class OutBoxDeleteFinishTask implements Runnable
{
	final OutBoxDeleteWorker parent;
	
	OutBoxDeleteFinishTask(OutBoxDeleteWorker parent) {
		this.parent = parent;
	}
	
	public final void run()
	{
		parent.parent.activity.finish();
	}
}
