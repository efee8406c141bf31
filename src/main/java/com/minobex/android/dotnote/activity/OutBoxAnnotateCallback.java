/*
 * Reports the end of an annotation save started by OutBoxAnnotateStartTask, and every outcome
 * first removes the progress display. Success shows a completion toast and sends the message that
 * starts the box activity, an error shows a message, and a cancel only drops the progress.
 */
package com.minobex.android.dotnote.activity;

import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.AnnotateCallback;

final class OutBoxAnnotateCallback implements AnnotateCallback
{
	final OutBoxAnnotateStartTask parent;
	
	OutBoxAnnotateCallback(OutBoxAnnotateStartTask parent) {
		this.parent = parent;
	}

	@Override
	public final void onSuccess()
	{
		parent.activity.removeProgress(true);
		parent.activity.showLongToast(parent.activity.getString(R.string.MSG_ANNOTATE_COMPLETE_01));
		parent.activity.sendEmptyMessage(BaseActivity.MESSAGE_START_MY_BOX_ACTIVITY);
	}

	@Override
	public final void onError(Exception e)
	{
		String message;
		String text;
		
		parent.activity.removeProgress(true);
		// A null exception or an empty message falls back to the stock annotate error string.
		message = (e == null) ? "" : e.getMessage();
		text = (TextUtils.isEmpty(message)) ? parent.activity.getString(R.string.MSG_ANNOTATE_ERROR_01) : message;
		parent.activity.showMessage(text);
	}

	@Override
	public final void onCancelled() {
		parent.activity.removeProgress(true);
	}
}
