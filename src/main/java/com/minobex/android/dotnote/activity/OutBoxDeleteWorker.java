/*
 * Deletes the checked outbox entries through the session manager. When the deleted count equals
 * the item count it shows a dialog whose action closes the screen; otherwise it reloads the list
 * with performTask and shows a completion alert. Errors are printed and shown as a toast.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.model.OutBoxThumbnail;

import java.util.ArrayList;

final class OutBoxDeleteWorker implements Runnable
{
	final OutBoxDeleteTask parent;
	
	OutBoxDeleteWorker(OutBoxDeleteTask parent) {
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		try {
			// Each checked id is used as an adapter position after a cast to int.
			long[] positions = parent.activity.listView.getCheckItemIds();
			ArrayList<OutBoxThumbnail> selectedItems = new ArrayList<OutBoxThumbnail>();
			
			for (long position : positions) {
				selectedItems.add((OutBoxThumbnail)parent.activity.adapter.getItem((int)position));
			}
			
			parent.activity.sessionManager.deleteDocuments(null, null, selectedItems);
			
			if (parent.activity.items.size() == selectedItems.size())
			{
				parent.activity.showConfirmDialog(null, parent.activity.getString(R.string.MSG_DELETE_COMPLETE_02), new OutBoxDeleteFinishTask(this));
			}
			else {
				parent.activity.performTask();
				parent.activity.showAlert(parent.activity.getString(R.string.MSG_DELETE_COMPLETE_02));
			}
		} catch (Exception e) {
			e.printStackTrace();
			parent.activity.showLongToast(e.getMessage());
		}
	}
}
