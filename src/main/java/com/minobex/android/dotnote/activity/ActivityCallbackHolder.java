/*
 * Implements the marker ActivityCallback while holding a reference to one BaseActivity.
 */
package com.minobex.android.dotnote.activity;

final class ActivityCallbackHolder implements ActivityCallback {
	final BaseActivity activity;
	ActivityCallbackHolder(BaseActivity baseActivity) {
		activity = baseActivity;
	}
}
