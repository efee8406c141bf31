package com.minobex.android.dotnote.ui;

/**
 * Callbacks from the playback controls, including seeking.
 */
public interface PlayControlListener {
	
	void onPlay();
	
	void onPause();
	
	void onStop();

	void onSkipPrevious();
	
	void onSkipNext();
	
	void beginSeek();
	
	void seekTo(int progress);
}
