/*
 * Callbacks for playback commands, fullscreen toggles and seeking.
 */
package com.minobex.android.dotnote.ui;

public interface PlayControlListener {
	
	void onStop();
	
	void onPlay();
	
	void onFullscreenOff();

	void onFullscreenOn();
	
	void onPause();
	
	void beginSeek();
	
	void seekTo(int progress);
}
