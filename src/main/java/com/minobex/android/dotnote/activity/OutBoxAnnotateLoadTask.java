/*
 * Prepares the annotate screen from an outbox entry: it reads the entry row by the stored index,
 * loads its Dnt file and waits for that load, then takes the pen documents at the stored annotate
 * address. A Notebook is built from the first document, and one thumbnail is made per page of each
 * document, all sharing that notebook and the entry. On success it sends empty message 258 and
 * ends busy state; on any exception it ends busy state, shows the message when there is one and
 * finishes.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.database.OutboxDb;
import com.minobex.android.dotnote.model.NoteThumbnail;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.document.Dnt;
import com.minobex.document.PenDocument;
import com.minobex.document.ink.PagePosition;

import java.util.ArrayList;

final class OutBoxAnnotateLoadTask implements Runnable
{
	final OutBoxAnnotateActivity activity;
	
	OutBoxAnnotateLoadTask(OutBoxAnnotateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		try {
			OutboxDb db = new OutboxDb(this.activity.getApplicationContext());
			this.activity.note = db.findByIdx(this.activity.storage.getOutBoxDataIdx());
			this.activity.storage.setLabel(this.activity.note.getBaseName());
			this.activity.document = new Dnt();
			// join blocks this thread until the load finishes, so strokesAt below reads a filled
			// document.
			this.activity.sessionManager.loadDnt(this.activity.document, this.activity.note.filePath, AppPaths.cacheDir).join();
			long startTime = this.activity.storage.getOutBoxAnnotateAddress64();
			ArrayList<PenDocument> list = this.activity.document.strokesAt(startTime);
			PenDocument entry;
		
			this.activity.pages = new ArrayList<NoteThumbnail>();
		
			for (int i = 0; i < list.size(); i++)
			{
				entry = list.get(i);
			
				// Only the first entry fills notebook; later entries reuse it, and a value
				// already set is kept.
				if (this.activity.notebook == null)
				{
					// The owner and start page are the shelf and page levels of the start address;
					// Notebook has no column for its section and book levels.
					PagePosition start = new PagePosition(entry.getStartAddress());
					this.activity.notebook = new Notebook();
					this.activity.notebook.type = "android_annotate_document";
					this.activity.notebook.title = entry.getDocumentName();
					this.activity.notebook.fileName = entry.getDocumentName();
					this.activity.notebook.contentId = start.getLevel(2);
					this.activity.notebook.startOffset = start.getLevel(4);
				}
			
				for (int j = 0; j < entry.getPageCount(); j++) {
					// Each thumbnail carries the index i of its document in list; for example two
					// documents with 3 and 2 pages give 5 thumbnails tagged 0, 0, 0, 1, 1.
					this.activity.pages.add(new NoteThumbnail(this.activity.note, this.activity.notebook, i, entry.getPageAt(j)));
				}
			}
			this.activity.sendEmptyMessage(258);
			this.activity.endBusy();
		}
		catch (Exception e) {
			e.printStackTrace();
			this.activity.endBusy();
			String message = e.getMessage();
			if (!TextUtils.isEmpty(message)) this.activity.showMessage(message);
			activity.finish();
		}
	}
}
