/*
 * Plays audio files through one MediaPlayer held in a static field, so every instance and the
 * static isPlaying and getCurrentPosition queries share the same player. play records the file and
 * hands it to startPlayback, which releases any previous player and prepares a fresh one under the
 * instance lock. pause remembers the position so resume can start playback again with it as the
 * offset. ensureLoaded copies a bundled sample to its app path on first use and prepares the
 * player with it once.
 */
package com.minobex.android.dotnote.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class AudioPlayer {
	
	public AudioPlayer(Context context) {
		this.context = context;
	}
	
	private File audioFile;
	/**
	 * Returns false when there is no file, the file is missing, or setup throws; in that last case
	 * the player is released and the field left null, so the static queries report not playing and
	 * position 0.
	 */
	private boolean startPlayback(int offset) {
		
		boolean success = false;
		synchronized (lock) {
			try {
				Log.d(getClass().getSimpleName(), "onPlay");
				if (audioFile != null && audioFile.exists()) {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					pausePosition = 0;
					// The offset is stored in position before prepare(), so it is already set when
					// the prepared listener runs; pausePosition is cleared because a new playback
					// begins.
					position = offset;

					mediaPlayer = new MediaPlayer();
					mediaPlayer.setLooping(false);
					mediaPlayer.setDataSource(audioFile.getPath());
					// The listener is set before prepare(), so it is called for this preparation.
					mediaPlayer.setOnPreparedListener(new AudioPreparedListener(this));
					mediaPlayer.prepare();
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = null;
			}
		}
		return success;
	}
	
	public static boolean isPlaying() {
		boolean bPlaying = false;
		if (mediaPlayer != null) {
			try {
				bPlaying =  mediaPlayer.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bPlaying;
	}
	
	public static int getCurrentPosition() {
		return (mediaPlayer == null) ? 0 : mediaPlayer.getCurrentPosition(); 
	}

	public final void pause() {
		if (mediaPlayer != null) {
			if (isPlaying()) {
				mediaPlayer.pause();
				// Kept in milliseconds, as MediaPlayer reports it, and used by resume as the new
				// offset.
				pausePosition = mediaPlayer.getCurrentPosition();
			}
		}
	}
	
	private int pausePosition = 0;
	private Object lock = new Object();
	static MediaPlayer mediaPlayer = null;
	private Context context;
	int position;
	public final void resume() {
		if (mediaPlayer != null) {
			startPlayback(pausePosition);
		}
	}

	public final void stop() {
		synchronized (lock) {
			try {
				if (isPlaying())
					mediaPlayer.stop();
			} finally {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
	}

	public final void release() {
		stop();
		// After this, play, resume and stop throw NullPointerException, because they synchronize
		// on lock.
		lock = null;
	}
	
	public final boolean play(String filePath, int position) {
		audioFile = new File(filePath);
		return startPlayback(position);
	}

	private boolean loadAttempted = false;
	private boolean loadSucceeded = true;
	/**
	 * The body runs once per instance; the result is false only when preparing the sample throws,
	 * so a sample that could not be copied still reports true.
	 */
	public final boolean ensureLoaded() {
		if (loadAttempted == false) {
			String filePath = AppPaths.sampleAudioPath;
			File soundFile = new File(filePath);

			if (!soundFile.exists()) {
				AssetManager assets = context.getResources().getAssets();
				try {
					InputStream stream = assets.open("audio/sample.wma");
					File dir = new File(soundFile.getParent());
					File file = new File(dir, soundFile.getName());
					FileUtils.copyStreamToFile(stream, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if(soundFile.exists()) {
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setLooping(false);
				try {
					mediaPlayer.setDataSource(filePath);
					mediaPlayer.prepare();
				} catch (Exception e) {
					loadSucceeded = false;
					e.printStackTrace();
				}
			}
			loadAttempted = true;
		}
		
		return loadSucceeded;
	}
}
