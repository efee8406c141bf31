/*
 * Callback for how an annotation save ends: success, failure with its exception, or cancellation.
 */
package com.minobex.android.dotnote;

public interface AnnotateCallback {
	void onSuccess();
	void onError(Exception sError);
	void onCancelled();
}
