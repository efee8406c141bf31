package com.minobex.android.dotnote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reloads the document screen when a broadcast concerns the page or document shown.
 */
class ContentReceiver extends BroadcastReceiver {
	
	final MyBoxDocumentActivity owner;

	ContentReceiver(MyBoxDocumentActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try	{
			Bundle extras = intent.getExtras();
			DataKind type = (DataKind)extras.get(MyBoxViewerActivity.EXTRA_DATA_KIND);
			switch(type) {
			case TEMP:
				int pageId = extras.getInt(MyBoxViewerActivity.EXTRA_PAGE_ID);
				// A temporary page applies only when no document is open and its id matches the
				// current page.
				if(owner.document == null && owner.storage.getCurrentPageId() == pageId) {
					owner.performTask();
				}
				break;
			case DOCUMENT:
				int documentId = extras.getInt(MyBoxViewerActivity.EXTRA_DOCUMENT_ID);
				// A document applies only when that document is open.
				if(owner.document != null && owner.document.id == documentId) {
					owner.performTask();
				}
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
