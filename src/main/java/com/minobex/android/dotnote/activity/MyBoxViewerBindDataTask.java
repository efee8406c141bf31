/*
 * Reloads the viewer's data for the storage's view mode: it clears the page list, notebook,
 * document file and current page, fills them from the page and document tables, and looks up the
 * stored current page, taking its pen when none is set. It then finds that page's position in the
 * list, passes it to setTargetPage and sends empty message 258. Any exception is printed and
 * clears the loading flag that was set at the start.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.database.DocumentDataDao;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PageType;
import com.minobex.util.AppLog;

final class MyBoxViewerBindDataTask implements Runnable
{
	final MyBoxViewerActivity activity;
	
	MyBoxViewerBindDataTask(MyBoxViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		try {
			int selectedPage = 0;
			
			this.activity.loading = true;
			AppLog.logErrorFormat("bindData");
			DocumentDataDao dao = new DocumentDataDao(this.activity.getApplicationContext());
			PageDb pageDb = new PageDb(this.activity.getApplicationContext());
			this.activity.pageList = null;
			this.activity.notebook = null;
			this.activity.documentFile = null;
			this.activity.currentPage2 = null;
			
			switch (this.activity.storage.getViewMode()) {
			case TempPages:
				this.activity.storage.setLabel(this.activity.getString(R.string.MSG_TEMPORARY_NOTE));
				this.activity.pageList = pageDb.listPagesByPen(this.activity.storage.getPenInfoIdx(), PageType.Temporary, "PAGE_ADDRESS64");
				break;
			// All four document modes load the same way: the document row by index, its notebook
			// from the session manager, its file name as the label, and its pages.
			case DocumentAnnotate:
			case DocumentAnnotateBackup:
			case Document:
			case DocumentBackup:
				this.activity.documentFile = dao.queryById(this.activity.storage.getDocumentDataIdx());
				this.activity.notebook = this.activity.sessionManager.getDocument(this.activity.documentFile.notebookId, 0L, true);
				this.activity.storage.setLabel(this.activity.documentFile.fileName);
				this.activity.pageList = pageDb.listPagesByDocument(this.activity.documentFile.id, null, "PAGE_ADDRESS64");
				break;
			default:
				break;
			}
			
			this.activity.currentPage2 = pageDb.findPageByIdx(this.activity.storage.getPageDataIdx());
			
			// An already set pen is kept and never replaced here.
			if (this.activity.pen == null && this.activity.currentPage2 != null) {
				this.activity.pen = this.activity.sessionManager.getPenInfoById(this.activity.currentPage2.penId);
			}
			
			for (PageData pt : this.activity.pageList)
			{
				// selectedPage counts entries until the first one with the same id; if none
				// matches, no target page is set.
				if (this.activity.currentPage2 != null && pt.id == this.activity.currentPage2.id) {
					// Example: with page ids 7, 9, 12 and a current id of 12, selectedPage reaches
					// 2 before the break.
					this.activity.setTargetPage(selectedPage);
					break;
				}
				selectedPage++;
			}
			
			this.activity.sendEmptyMessage(258);
		}
		catch (Exception e) {
			e.printStackTrace();
			this.activity.loading = false;
		}
	}
}
