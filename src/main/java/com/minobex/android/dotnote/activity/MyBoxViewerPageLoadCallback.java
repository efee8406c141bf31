/*
 * Receives the result of loading one page for the viewer, keyed by the page index given at
 * construction. On success the page goes into the adapter at that index, empty message 5 is sent
 * and busy state ends; on failure an error toast is shown, busy state ends and the activity
 * finishes.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.dotnote.LoadListener;
import com.minobex.document.ink.Page;

import java.util.ArrayList;

final class MyBoxViewerPageLoadCallback implements LoadListener
{
	final MyBoxViewerActivity activity;
	private final int index;

	MyBoxViewerPageLoadCallback(MyBoxViewerActivity activity, int index) {
		this.index = index;
		this.activity = activity;
	}

	@Override
	public final void onDocumentLoaded(Page page)
	{
		this.activity.pageAdapter2.putPage(this.index, page);
		this.activity.sendEmptyMessage(5);
		this.activity.postEndBusy();
		MyBoxViewerActivity.clearBusy(this.activity);

		// Document info is shown only when the loaded page's address equals the activity's
		// infoPageAddress value.
		if (this.activity.infoPageAddress == page.getPageAddress()) {
			this.activity.showDocumentInfo();
		}
	}

	@Override
	public final void onLoadFailed(Exception e)
	{
		e.printStackTrace();
		this.activity.showLongToast("Error : Loading Page");
		this.activity.postEndBusy();
		MyBoxViewerActivity.clearBusy(this.activity);
		this.activity.finish();
	}

	/**
	 * Whole-file results are ignored by this listener.
	 */
	@Override
	public void onDntLoaded(ArrayList pages, ArrayList documents, ArrayList documentIndices) {
	}
}
