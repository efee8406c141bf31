/*
 * Timer callback that sends empty message 9 to the viewer activity on each run.
 */
package com.minobex.android.dotnote.activity;

import java.util.TimerTask;

final class OutBoxViewerTimerTask extends TimerTask {
	final OutBoxViewerActivity activity;
	
	OutBoxViewerTimerTask(OutBoxViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.sendEmptyMessage(9);
	}
}
