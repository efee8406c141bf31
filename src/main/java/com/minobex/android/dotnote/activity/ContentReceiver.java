/*
 * Reloads MyBoxDocumentActivity when a viewer broadcast concerns what it shows. The extras carry a
 * ViewerSourceType, and for TEMP or DOCUMENT the broadcast's index is matched against the
 * activity's state before performTask runs.
 */
package com.minobex.android.dotnote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ContentReceiver extends BroadcastReceiver {
	
	final MyBoxDocumentActivity owner;

	ContentReceiver(MyBoxDocumentActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try	{
			Bundle extras = intent.getExtras();
			// Missing extras or a missing type make the switch throw NullPointerException, which
			// the catch below absorbs.
			ViewerSourceType type = (ViewerSourceType)extras.get(MyBoxViewerActivity.EXTRA_BROADCAST_MYBOX_VIEW_TYPE);
			switch(type) {
			case TEMP:
				int penInfoIdx = extras.getInt(MyBoxViewerActivity.EXTRA_PEN_INFO_IDX);
				// A temporary page applies only when no document is open and its pen is the one
				// whose temporary pages are shown.
				if(owner.document == null && owner.storage.getPenInfoIdx() == penInfoIdx) {
					owner.performTask();
				}
				break;
			case DOCUMENT:
				// Reloads only when a document is open and its id equals the broadcast id; other
				// documents are ignored.
				int documentId = extras.getInt(MyBoxViewerActivity.EXTRA_DOCUMENT_DATA_IDX);
				if(owner.document != null && owner.document.id == documentId) {
					owner.performTask();
				}
				break;
			}
		} catch(Exception e) {
			// Failures are only printed, so a malformed broadcast never triggers a reload.
			e.printStackTrace();
		}
	}

}
