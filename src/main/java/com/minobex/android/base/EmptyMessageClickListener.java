/*
 * Dialog button listener that sends an empty message with a fixed what code to a handler; a null
 * handler or a code of 0 makes the click do nothing.
 */
package com.minobex.android.base;

import android.content.DialogInterface;
import android.os.Handler;

final class EmptyMessageClickListener implements DialogInterface.OnClickListener {
	private final Handler handler;
	private final int messageWhat;

	EmptyMessageClickListener(Handler hdl, int msgId) {
		handler = hdl;
		messageWhat = msgId;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (handler == null || messageWhat == 0) {
			return;
		}
		handler.sendEmptyMessage(messageWhat);
	}
}
