/*
 * Bridges seek bar events to the owner. Every progress change, whether from the user or from code,
 * updates the owner's position. Touch start calls beginSeek, and touch release sends the bar's
 * final progress to seekTo.
 */
package com.minobex.android.dotnote.ui;

import android.widget.SeekBar;

final class PlayProgressListener implements SeekBar.OnSeekBarChangeListener {
	final CPlayControlView owner;
	PlayProgressListener(CPlayControlView owner) { this.owner = owner; }
	@Override
	public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		owner.setPosition(progress);
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		if (null != owner.listener) {
			owner.listener.beginSeek();
		}
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = owner.seekBar.getProgress();
		if (null != owner.listener) {
			owner.listener.seekTo(progress);				
		}
	}
}
