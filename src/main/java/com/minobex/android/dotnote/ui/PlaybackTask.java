/*
 * One playback tick, run on the controller's Timer thread every 250 ms, working directly on the
 * controller's fields. The first tick after a reset settles whether the page's audio can play.
 * Each tick then either builds the stroke position at the page start or advances it, by 250 ms or
 * by how far the audio runs ahead. It starts audio when the position carries page audio and
 * nothing is playing, then reports page changes and strokes to the listener. A set busy flag makes
 * one tick skip both the advance and the reports.
 */
package com.minobex.android.dotnote.ui;

import com.minobex.android.R;
import com.minobex.document.export.AudioInfo;
import com.minobex.document.ink.PlaybackState;
import com.minobex.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;

public final class PlaybackTask extends TimerTask {

	final PlaybackController owner;
	
	public PlaybackTask(PlaybackController ctrl) {
		super();
		owner = ctrl;
	}
	
	@Override
	public final void run() {
		if (owner.transitioning) {
			return;
		}
		
		boolean audioActive = false;
		int currentPosition = 0;
		
		if (owner.audioPlayer != null) {
			// Runs once per reset. With no audios on the page, audioReady keeps its previous
			// value.
			if (!owner.audioPrepared) {
				if (owner.currentPage.getAudios().size() > 0) {
	                String audioFileName = ((AudioInfo) owner.currentPage.getAudios().get(0)).getFileName();
	                // Only .wma files go through ensureLoaded; any other extension counts as ready
	                // without a check.
	                if (audioFileName.endsWith(".wma")) {
	                    owner.audioReady = owner.audioPlayer.ensureLoaded();
	                    if (owner.audioReady == false) {
	                        owner.listener.onError(owner.context.getString(R.string.NOTI_AUDIO_PLAY_E01));
	                    }
	                } else {
	                    owner.audioReady = true;
	                }
	            }
				owner.audioPrepared = true;
			}

			if (owner.audioReady) {
	            // audioActive and currentPosition stay false and 0 unless audio is ready and
	            // actually playing.
	            synchronized(owner.audioPlayer) {
	                audioActive = owner.audioPlayer.isPlaying();
	                if (audioActive && owner.audioReady) {
	                    currentPosition = owner.audioPlayer.getCurrentPosition();
	                }
	            }
			}
        }
		
		if (owner.strokePosition == null) {
			owner.strokePosition = new PlaybackState(owner.currentPage.getPageAddress());
			// -1 selects startAt's seek to the page start. Failure calls halt, which resets state
			// and raises onStopped.
			if (!owner.startAt(-1, owner.strokePosition)) {
                   owner.halt();
                   return;
            }
		} else if (!owner.busy) {
			// The default step is one timer period. While audio plays, the step is the audio
			// position minus the stroke delta. Example: audio at 5300 ms with delta 5000 gives a
			// tick of 300, so the strokes catch up with the sound.
			int tick = 250;
			if (audioActive && owner.audioReady) {
                tick = currentPosition - owner.strokePosition.getDelta();
                AppLog.logInfoFormat("AUDIO -> nPlayingTime : %d, m_StrokePosition.GetPlayTime() : %d, audioTime : %d, tickTime : %d", currentPosition, owner.strokePosition.getPlayTime(), owner.strokePosition.getDelta(), tick);
            }
			
			if (!owner.advanceTo(owner.strokePosition, tick)) 
				return;
		}
		
		
		// Audio (re)starts at the stroke delta only while that delta is still inside the page
		// audio's play time. Example: delta 4000 with play time 3000 plays nothing.
		if (owner.strokePosition.hasPage() && !audioActive && owner.audioReady) {
			AudioInfo pageAudioInfo = owner.strokePosition.getPage();
			if (owner.strokePosition.getDelta() < pageAudioInfo.getPlayTime()) {
				File audio = pageAudioInfo.getFile();
				if(audio != null)
					owner.audioPlayer.play(audio.getPath(), owner.strokePosition.getDelta());
			}
		}
		
		if ( owner.listener != null && !owner.busy) {
			// stroke redraw
			if (owner.strokePosition.isPaused() && owner.doc != null) {
				try {
					owner.fallbackPage = owner.doc.getPageByAddress(owner.strokePosition.getStartTime());
					owner.listener.onPageChanged(owner.fallbackPage);
				} catch (IOException e) {
					owner.listener.onError(e.getMessage());
					owner.halt();
					return;
				}
			}
			
			owner.listener.onStrokesUpdated(owner.strokePosition.getStrokes(), owner.strokePosition.getPlayTime());
		}
		
		// Cleared only at the end of a completed tick, so one busy flag suppresses one tick's
		// advance and reports.
		if (owner.busy)
			owner.busy = false;
	}
	
}
