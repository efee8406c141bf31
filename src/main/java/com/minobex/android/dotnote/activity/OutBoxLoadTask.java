/*
 * Loads the outbox list: the storage's view mode sets the screen label and the date range, then
 * the outbox table is queried for that range, newest Create_Date first, and empty message 256 is
 * sent. Any exception shows a dialog with its message whose action finishes the activity.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.database.DateRange;
import com.minobex.android.dotnote.database.OutboxDb;

final class OutBoxLoadTask implements Runnable
{
	final OutBoxActivity activity;
	
	OutBoxLoadTask(OutBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		try {
			// Example: OutBoxToday sets the today title and DateRange.Today, and that range is
			// what the query below uses.
			switch (this.activity.storage.getViewMode()) {
			case OutBoxOld:
				this.activity.storage.setLabel(this.activity.getString(R.string.VIEW_TITLE_RECEIVED_NOTE_OLDER));
				this.activity.dateRange = DateRange.Old;
				break;
			case OutBoxRecent7:
				this.activity.storage.setLabel(this.activity.getString(R.string.VIEW_TITLE_RECEIVED_NOTE_LAST_7));
				this.activity.dateRange = DateRange.LastAWeek;
				break;
			case OutBoxRecent30:
				this.activity.storage.setLabel(this.activity.getString(R.string.VIEW_TITLE_RECEIVED_NOTE_LAST_30));
				this.activity.dateRange = DateRange.LastAMonth;
				break;
			case OutBoxToday:
				this.activity.storage.setLabel(this.activity.getString(R.string.VIEW_TITLE_RECEIVED_NOTE_TODAY));
				this.activity.dateRange = DateRange.Today;
				break;
			// For other categories dateRange keeps its earlier value, and the query still runs
			// with it.
			default:
				break;		
			}
			
			OutboxDb db = new OutboxDb(this.activity.getApplicationContext());
			// The items list is replaced, not merged, on each run.
			this.activity.items = db.listByRange(this.activity.dateRange, "Create_Date DESC");
			this.activity.sendEmptyMessage(256);
		} catch (Exception e) {
			this.activity.showConfirmDialog("", e.getMessage(), new OutBoxLoadErrorHandler(this));
		}
	}
}
