/*
 * Callback for a finished restore, plus what TaskCallback declares.
 */
package com.minobex.android.dotnote;

public interface RestoreListener extends TaskCallback {

	public void onRestoreDone();
}
