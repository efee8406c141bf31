package com.minobex.android.dotnote.activity;

import android.view.View;

/**
 * Annotate button handler that turns the activity's annotation mode on or off.
 */
final class MyBoxViewerAnnotateClickListener implements View.OnClickListener
{
	final MyBoxViewerActivity activity;
	
	MyBoxViewerAnnotateClickListener(MyBoxViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Each click flips the mode, so the same button both starts and ends annotating.
		this.activity.toggleAnnotating();
	}
}
