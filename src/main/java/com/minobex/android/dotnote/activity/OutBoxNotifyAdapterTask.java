/*
 * UI-thread refresh of the outbox list; it does nothing while the activity has no adapter.
 */
package com.minobex.android.dotnote.activity;

final class OutBoxNotifyAdapterTask implements Runnable
{
	final OutBoxDataChangeListener parent;

	OutBoxNotifyAdapterTask(OutBoxDataChangeListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		if (parent.activity.adapter != null) {
			parent.activity.adapter.notifyDataSetChanged();
		}
	}
}
