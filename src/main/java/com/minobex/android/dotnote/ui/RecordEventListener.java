/*
 * Callbacks for recording commands, fullscreen toggles and elapsed time.
 */
package com.minobex.android.dotnote.ui;

public interface RecordEventListener {
	
	void onStart();
	
	void onPause();
	
	void onFullscreenOn();
	
	void onStop();

	void onFullscreenOff();
	
	void onElapsed(long elapsedMillis);
}
