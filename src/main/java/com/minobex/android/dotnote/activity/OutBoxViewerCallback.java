/*
 * Receives the outbox viewer's file load result. Single-page results are ignored; a failure ends
 * busy state, toasts the message when there is one, finishes and resets loading. Whole-file
 * results fill the document adapter and send empty message 5 only when the adapter has the current
 * page.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.dotnote.LoadListener;
import com.minobex.document.ink.Page;

import java.util.ArrayList;

final class OutBoxViewerCallback implements LoadListener
{
	final OutBoxViewerActivity activity;
	
	OutBoxViewerCallback(OutBoxViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDocumentLoaded(Page page) {
	}

	@Override
	public final void onLoadFailed(Exception e) {
		this.activity.postEndBusy();
		e.printStackTrace();
		if (!TextUtils.isEmpty(e.getMessage())) this.activity.showLongToast(e.getMessage());
		this.activity.finish();
		OutBoxViewerActivity.resetLoading(this.activity);
	}

	@Override
	public final void onDntLoaded(ArrayList pages, ArrayList documents, ArrayList documentIndices)
	{
		try {
			activity.documentAdapter.setData(pages, documents, documentIndices);
			if (!activity.documentAdapter.hasPage(activity.getCurrentPage())) return;
			activity.sendEmptyMessage(5);
		} catch (Exception e) {
			this.activity.postEndBusy();
			e.printStackTrace();
			if (!TextUtils.isEmpty(e.getMessage())) this.activity.showLongToast(e.getMessage());
			this.activity.finish();
			OutBoxViewerActivity.resetLoading(this.activity);
		} finally {
			OutBoxViewerActivity.resetLoading(this.activity);
			this.activity.postEndBusy();
		}
	}
}
