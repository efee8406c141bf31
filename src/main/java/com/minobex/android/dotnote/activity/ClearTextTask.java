package com.minobex.android.dotnote.activity;

/**
 * Sets the subtitle text and subtitle mode 0, despite the class name.
 */
final class ClearTextTask implements Runnable {
	final BaseActivity activity;
	private final String text;
	ClearTextTask(BaseActivity baseActivity, String text) {
		activity = baseActivity;
		this.text = text;
	}

	@Override
	public final void run() {
		activity.titleControlView.setAnnotate(text);
		activity.titleControlView.setAnnotateVisibility(0);
    }
}
