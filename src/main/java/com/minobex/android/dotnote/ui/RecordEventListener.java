package com.minobex.android.dotnote.ui;

/**
 * Callbacks from the recording controls, including elapsed-time ticks.
 */
public interface RecordEventListener {
	
	void onStart();
	
	void onPause();
	
	void onResume();
	
	void onStop();

	void onDiscard();
	
	void onElapsed(long elapsedMillis);
}
