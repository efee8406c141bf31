/*
 * Works through MyBoxActivity's checked library rows, where each row's type decides what its value
 * means. Document rows give a note id, a TempPages row names a pen whose temporary pages come from
 * PageDb, and outbox rows name a date bucket whose entries come from OutboxDb. After deletion it
 * clears the cached library JSON, posts a UI refresh and shows a completion alert; any exception
 * is printed and shown as a long toast instead.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.ViewMode;
import com.minobex.android.dotnote.database.DateRange;
import com.minobex.android.dotnote.database.OutboxDb;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.model.LibraryRow;
import com.minobex.android.dotnote.model.OutBoxThumbnail;
import com.minobex.android.dotnote.model.PageData;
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
		// Gathers ids per row type first, then deletes all of them in one deleteDocuments call.
		try {
			PageDb pageDb = new PageDb(owner);
			OutboxDb outboxDb= new OutboxDb(owner);
			
			ArrayList<Integer> noteIds = new ArrayList<Integer>(); 
			ArrayList<PageData> pageIds = new ArrayList<PageData>();
			ArrayList<OutBoxThumbnail> outboxIds = new ArrayList<OutBoxThumbnail>();
			
			// Checked ids are cast to int and used as adapter positions.
			long[] indices = this.owner.listView.getCheckItemIds();
			for (long index : indices) {
				LibraryRow row = (LibraryRow)owner.adapter.getItem((int)index);
				ArrayList list = null;
				switch(row.itemType)
				{
					case Document:
					case DocumentAnnotate:
					case DocumentBackup:
					case DocumentAnnotateBackup:
						// All four document variants put the row value straight into the note id
						// list.
						noteIds.add(row.value);
						break;
					case TempPages:
						// Here row.value is passed as the pen, and only pages of type Temporary
						// are listed.
						list = pageDb.listPagesByPen(row.value, PageType.Temporary);
						break;
					case OutBoxToday:
						// Each outbox bucket passes its DateRange together with the "Create_Date"
						// column name.
						list = outboxDb.listByRange(DateRange.Today, "Create_Date");
						break;
					case OutBoxRecent7:
						list = outboxDb.listByRange(DateRange.LastAWeek, "Create_Date");
						break;
					case OutBoxRecent30:
						list = outboxDb.listByRange(DateRange.LastAMonth, "Create_Date");
						break;
					case OutBoxOld:
						list = outboxDb.listByRange(DateRange.Old, "Create_Date");
						break;
				}
				
				// The list stays null for document rows and for any item type not named in the
				// switch, so those rows add nothing here.
				if(list != null)
				{
					// Only TempPages yields pages; every other non-null list came from an outbox
					// branch.
					if(row.itemType == ViewMode.TempPages)
					{
						pageIds.addAll(list);	
					}
					else
					{
						outboxIds.addAll(list);
					}
					
				}
			}
			
			owner.sessionManager.deleteDocuments(noteIds, pageIds, outboxIds);
			
			// Clearing the cache before posting the refresh makes the redraw rebuild the library
			// without the deleted rows.
			owner.storage.setJsonData(null);
			owner.sendEmptyMessage(BaseActivity.MESSAGE_RUN_ON_UI_THREAD);
			owner.showAlert(owner.getString(R.string.MSG_DELETE_COMPLETE_02));	
		} catch(Exception e) {
			e.printStackTrace();
			owner.showLongToast(e.getMessage());
		}
	}

}
