/*
 * Run on the UI thread when streaming starts, it labels the title bar's left button and wires that
 * button to a listener that saves and closes the viewer.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.android.R;
import com.minobex.android.dotnote.ui.PanelSide;

final class PreButtonSetupRunnable implements Runnable {
	final StreamingControlListener listener;
	
	PreButtonSetupRunnable(StreamingControlListener listener) {
		this.listener = listener;
	}

	public final void run() {
		listener.activity.titleControlView.setButtonText(PanelSide.Left, R.string.MSG_BTN_PRE);
		listener.activity.titleControlView.setButtonListener(PanelSide.Left, new PreButtonClickListener(this));
	}
}
