package com.minobex.android.dotnote.activity;

/**
 * Sets the title text and then switches the title view to mode 0.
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
		activity.titleControlView.setTitleVisibility(0);
    }

}
