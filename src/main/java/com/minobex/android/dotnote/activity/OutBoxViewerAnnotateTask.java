/*
 * Stores the current outbox entry's id and the viewer's current item id as the annotate address,
 * then sends the message that starts the annotate activity.
 */
package com.minobex.android.dotnote.activity;

final class OutBoxViewerAnnotateTask implements Runnable
{
	final OutBoxViewerActivity activity;
	
	OutBoxViewerAnnotateTask(OutBoxViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.storage.setOutBoxDataIdx(activity.note.id);
		this.activity.storage.setOutBoxAnnotateAddress64(activity.getCurrentItemId());
		this.activity.sendEmptyMessage(BaseActivity.MESSAGE_START_ANNOTATE_ACTIVITY);
	}
}
