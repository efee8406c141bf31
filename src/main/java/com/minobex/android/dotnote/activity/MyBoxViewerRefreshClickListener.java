package com.minobex.android.dotnote.activity;

import android.view.View;

/**
 * Refresh button handler that only asks the activity to redraw its view.
 */
final class MyBoxViewerRefreshClickListener implements View.OnClickListener
{
	final MyBoxViewerActivity activity;
	
	MyBoxViewerRefreshClickListener(MyBoxViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.refreshView();
	}
}
