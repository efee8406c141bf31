/*
 * The text is fixed at construction and applied to the activity's title control view when run.
 */
package com.minobex.android.dotnote.activity;

import android.view.View;

/**
 * Sets the title text and then shows it.
 */
final class ShowTextTask implements Runnable {
	final BaseActivity activity;
	private final String text;
	ShowTextTask(BaseActivity baseActivity, String text) {
		activity = baseActivity;
		this.text = text;
	}
	@Override
	public final void run() {
		activity.titleControlView.setTitle(text);
		activity.titleControlView.setTitleVisibility(View.VISIBLE);
    }

}
