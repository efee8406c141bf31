/*
 * Deletes the selected pages of the open document. It collects them from the page adapter and
 * deletes them through the session manager; then it either offers to close the screen when no
 * pages remain, or clears the cached JSON and reloads.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;

import java.util.ArrayList;

class DeleteDocumentTask implements Runnable {
	
	final MyBoxDocumentActivity owner;

	DeleteDocumentTask(MyBoxDocumentActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			// Collect the selected pages
			ArrayList items = new ArrayList();
			for(int i=0; i<owner.pageAdapter.getSelectedCount(); i++)
			{
				items.add(owner.pageAdapter.getItemAt(i));
			}
			
			owner.sessionManager.deletePages(items);
			// Equal counts mean every page went; for example 5 pages with 5 selected shows the
			// dialog, whose FinishRunnable closes the activity.
			if(owner.pages.size() == items.size())
			{
				final FinishRunnable runnable = new FinishRunnable(this);
				final String title = null;
				final String description = owner.getString(R.string.MSG_DELETE_COMPLETE_02);
				owner.showConfirmDialog(title, description, runnable);
			}
			else
			{
				// Cache cleared first so the reload rebuilds rather than reusing stale rows.
				owner.storage.setJsonData(null);
				owner.performTask();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure is printed and its message shown as a long toast.
			owner.showLongToast(e.getMessage());
		}
	}

}
