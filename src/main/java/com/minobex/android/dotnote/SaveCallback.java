/*
 * Callback for how a page save ends: success, failure with its exception, or cancellation.
 */
package com.minobex.android.dotnote;

public interface SaveCallback {
	void onSuccess();
	void onError(Exception sError);
	void onCancelled();
}
