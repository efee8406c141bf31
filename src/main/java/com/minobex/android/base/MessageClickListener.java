/*
 * Dialog button listener that posts a message to a handler on click, carrying the typed text when
 * the input view is an EditText and the view itself otherwise. A null handler or a message code of
 * 0 disables it.
 */
package com.minobex.android.base;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

final class MessageClickListener implements DialogInterface.OnClickListener {
	private final Handler handler;
	private final int messageWhat;
	private final View inputView;

	MessageClickListener(Handler hdl, int msgId, View view) {
		handler = hdl;
		messageWhat = msgId;
		inputView = view;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (handler == null || messageWhat == 0) {
			return;
		}
		Message msg = null;
		if (inputView instanceof EditText) {
			msg = handler.obtainMessage(messageWhat, ((EditText) inputView).getText().toString());
		} else {
			msg = handler.obtainMessage(messageWhat, inputView);
		}
		handler.sendMessage(msg);
	}
}
