/*
 * When the player is ready, seeks the shared static player to the owner's saved position if it is
 * positive, then starts playback. Any exception during seek or start stops the owner instead.
 */
package com.minobex.android.dotnote.ui;

import android.media.MediaPlayer;

import com.minobex.util.AppLog;

final class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
	final AudioPlayer owner;
	AudioPreparedListener(AudioPlayer owner) { this.owner = owner; }
	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		try {					
			if (0 < owner.position) {
				AudioPlayer.mediaPlayer.seekTo(owner.position);
				AppLog.logDebugWithObject(this, "AUDIO -> m_MediaPlayer.seekTo : %d", owner.position);
			}
			AudioPlayer.mediaPlayer.start();
		} catch (Exception e) {					
			owner.stop();
		}
	}
}
