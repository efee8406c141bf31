/*
 * Runs on the UI thread to refresh the annotate list, and skips the refresh while the adapter has
 * not been created.
 */
package com.minobex.android.dotnote.activity;

final class OutBoxAnnotateNotifyTask implements Runnable
{
	final OutBoxAnnotateDataChangeListener parent;
	
	OutBoxAnnotateNotifyTask(OutBoxAnnotateDataChangeListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		if (this.parent.activity.adapter != null) {
			this.parent.activity.adapter.notifyDataSetChanged();
		}
	}
}
