package com.minobex.android.dotnote.activity;

/**
 * Runs the viewer's close sequence: leave annotation mode, drop the selection, then finish the
 * activity.
 */
final class MyBoxViewerFinishTask implements Runnable
{
	final MyBoxViewerActivity activity;
	
	MyBoxViewerFinishTask(MyBoxViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.toggleAnnotating();
		this.activity.clearSelectedItems();
		this.activity.finish();
	}
}
