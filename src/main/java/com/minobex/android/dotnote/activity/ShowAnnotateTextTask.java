package com.minobex.android.dotnote.activity;

import android.view.View;

/**
 * Sets the annotate text in the title bar and shows it in place of the title.
 */
final class ShowAnnotateTextTask implements Runnable {
	final BaseActivity activity;
	private final String text;
	ShowAnnotateTextTask(BaseActivity baseActivity, String text) {
		activity = baseActivity;
		this.text = text;
	}

	@Override
	public final void run() {
		activity.titleControlView.setAnnotate(text);
		// The text is set first, so a view that was hidden does not appear with its old text.
		activity.titleControlView.setAnnotateVisibility(View.VISIBLE);
    }
}
