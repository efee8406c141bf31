package com.minobex.android.dotnote.activity;

import android.view.View;

/**
 * Save button handler; it forwards to the activity's annotation save with fixed flags.
 */
final class MyBoxViewerSaveClickListener implements View.OnClickListener
{
	final MyBoxViewerActivity activity;
	
	MyBoxViewerSaveClickListener(MyBoxViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// The two flags are passed as false, true; their meaning is defined by the activity's
		// annotation save.
		MyBoxViewerActivity.requestSaveAnnotations(this.activity, false, true);
	}
}
