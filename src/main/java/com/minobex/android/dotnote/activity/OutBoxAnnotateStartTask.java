/*
 * Starts saving the selected pages as an annotation: it shows a progress message, finds the pen of
 * the first selected page, and starts an AnnotateSaveTask whose outcome goes to
 * OutBoxAnnotateCallback. The running task is kept in the activity's static pollingWorker.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.android.dotnote.AnnotateSaveTask;
import com.minobex.document.ink.Page;

final class OutBoxAnnotateStartTask implements Runnable
{
	final OutBoxAnnotateActivity activity;
	
	OutBoxAnnotateStartTask(OutBoxAnnotateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.showProgress(this.activity.getString(R.string.MSG_WAITING));
		
		// Only the first selected page decides the pen; get(0) throws on an empty selection.
		Page document = (Page) OutBoxAnnotateActivity.collectSelectedPages(activity).get(0);
		PenInfo note = this.activity.sessionManager.getPenInfoBySerial(document.getPenSerial());
		
		// An unknown serial gets a new PenInfo named from the page's display name.
		if (note == null) {
			note = new PenInfo(document.getPenSerial());
			note.name = document.getDisplayName();
		}
		
		OutBoxAnnotateActivity.pollingWorker = new AnnotateSaveTask(this.activity.getApplicationContext(), this.activity.storage, note, this.activity.notebook, OutBoxAnnotateActivity.collectSelectedPages(activity), this.activity.getNameRequestListener());
		OutBoxAnnotateActivity.pollingWorker.setListener(new OutBoxAnnotateCallback(this));
		OutBoxAnnotateActivity.pollingWorker.start();
	}
}
