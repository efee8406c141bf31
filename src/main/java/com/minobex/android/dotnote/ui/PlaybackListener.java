/*
 * Callbacks through which playback reports start, stroke updates, page changes, elapsed time,
 * errors and stop.
 */
package com.minobex.android.dotnote.ui;

import com.minobex.document.ink.Page;

import java.util.ArrayList;

public interface PlaybackListener {

	public abstract void onStopped();
	
	public abstract void onTimeUpdate(long playTime);
	
	public abstract void onPageChanged(Page current);
	
	public abstract void onError(String message);

	public abstract void onStrokesUpdated(ArrayList strokes, long lastTime);

	public abstract void onPlayStarted();

	public abstract void onPositionUpdate(long playTime);
}
