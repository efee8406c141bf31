package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.RowType;
import com.minobex.android.dotnote.database.DateRange;
import com.minobex.android.dotnote.database.OutboxDb;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.model.LibraryRow;
import com.minobex.android.dotnote.model.PageType;

import java.util.ArrayList;

/** Deletes the checked notes, temporary pages and outbox entries */
class DeleteTask implements Runnable {
	
	final MyBoxActivity owner;

	DeleteTask(MyBoxActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Gathers ids per row type first, then deletes all of them in one deleteEntries call.
		try {
			PageDb pageDb = new PageDb(owner);
			OutboxDb outboxDb= new OutboxDb(owner);
			
			ArrayList<Integer> noteIds = new ArrayList<Integer>(); 
			ArrayList<String> pageIds = new ArrayList<String>();
			ArrayList<String> outboxIds = new ArrayList<String>();
			
			long[] indices = this.owner.listView.getCheckItemIds();
			for (long index : indices) {
				LibraryRow row = (LibraryRow)owner.adapter.getItem((int)index);
				ArrayList<String> list = null;
				// Document rows add their note id; the other listed types add the pages or outbox
				// entries they group.
				switch(row.type)
				{
					case Document:
					case DocumentAnnotate:
					case DocumentBackup:
					case DocumentAnnotateBackup:
						noteIds.add(row.value);
						break;
					case TempPages:
						list = pageDb.listPagesByState(row.value, PageType.Temporary);
						break;
					case OutBoxToday:
						list = outboxDb.queryByDateRange(DateRange.Today, "Create_Date");
						break;
					case OutBoxRecent7:
						list = outboxDb.queryByDateRange(DateRange.LastAWeek, "Create_Date");
						break;
					case OutBoxRecent30:
						list = outboxDb.queryByDateRange(DateRange.LastAMonth, "Create_Date");
						break;
					case OutBoxOld:
						list = outboxDb.queryByDateRange(DateRange.Old, "Create_Date");
						break;
				}
				
				// Types not listed leave list null and add nothing.
				if(list != null)
				{
					// TempPages ids go to pageIds; every other non-null list comes from the outbox
					// queries.
					if(row.type == RowType.TempPages)
					{
						pageIds.addAll(list);	
					}
					else
					{
						outboxIds.addAll(list);
					}
					
				}
			}
			
			owner.sessionManager.deleteEntries(noteIds, pageIds, outboxIds);
			
			// The cache is invalidated before message 8 so the list reloads from the database.
			owner.storage.setCacheValid(false);
			owner.sendEmptyMessage(8);
			owner.showAlert(owner.getString(R.string.MSG_DELETE_COMPLETE_02));	
		} catch(Exception e) {
			// A failure anywhere deletes nothing further and shows the exception message.
			e.printStackTrace();
			owner.showLongToast(e.getMessage());
		}
	}

}
