/*
 * Callbacks for annotation point moves and for the end of annotating.
 */
package com.minobex.android.dotnote;

public interface AnnotateListener {

	public void onPointMoved(float x, float y);
	
	public void onDone();
}
