/*
 * Callback that RecordManager invokes after a successful start or resume.
 */
package com.minobex.android.base;

public abstract interface StateListener {
	public abstract void onStateChanged();
}
