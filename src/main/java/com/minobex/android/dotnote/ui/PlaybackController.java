/*
 * Drives timed replay of pen strokes, with audio, over either one Page or a whole PenDocument. A
 * Timer runs a PlaybackTask every 250 ms. That task reads and writes this controller's
 * package-private fields directly, so strokePosition, busy, transitioning, audioPrepared,
 * audioReady and fallbackPage are shared between the timer thread and callers. setPage or
 * setDocument must come first: they choose playTarget, which startAt and advanceTo switch on.
 * play, resume and seekDone start the timer; pause and stop cancel it. Progress reaches the
 * PlaybackListener.
 */
package com.minobex.android.dotnote.ui;

import android.content.Context;

import com.minobex.document.PenDocument;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.PlaybackState;
import com.minobex.util.AppLog;

import java.io.IOException;
import java.util.Timer;

public final class PlaybackController {

	Context context;
	PlaybackListener listener;
	AudioPlayer audioPlayer;
	boolean audioReady;
	
	private PlayState state;
	private PlayTarget playTarget;
	
	private Timer timer;
	/**
	 * Set by playAt and playFrom. The next tick then skips advancing and listener updates, and
	 * clears the flag.
	 */
	boolean busy;
	
	/**
	 * False after each reset, so the next tick checks the page's audio again; audioReady records
	 * the result of that check.
	 */
	boolean audioPrepared;
	/**
	 * While true, every tick returns at once. playFrom sets it during its seek.
	 */
	boolean transitioning;

	PenDocument doc;
	Page currentPage;
	Page fallbackPage;
	/**
	 * The shared replay position. When it is null, the next tick rebuilds it at the page start.
	 */
	PlaybackState strokePosition;
	

	public PlaybackController(Context context) {
		audioReady = false;
		listener = null;
		timer = null;
		busy = false;
		audioPrepared = false;
		transitioning = false;
		
		this.context = context;
		this.audioPlayer = new AudioPlayer(context);
		this.state = PlayState.None;
	}
	
	/**
	 * A non-negative animStartTime seeks by play time; a negative one, such as the -1 passed by
	 * PlaybackTask, seeks to the page start. In document mode the page is found by currentPage's
	 * address. An IOException or a missing page returns false.
	 */
	boolean startAt(long animStartTime, PlaybackState currentPosition) {
		
		boolean ret = false;
		switch(playTarget) {
		case Page: {
			if (animStartTime >= 0) {
				ret = currentPage.seekByPlayTime(animStartTime, currentPosition);
			} else {
				ret = currentPage.seekByPage(currentPosition);
			}
		}	break;
		case Document: {
			try {
				if (animStartTime >= 0) {
					ret = doc.seekByPlayTime(currentPage.getPageAddress(), animStartTime, currentPosition);
				} else {
					Page page = doc.getPageByAddress(currentPage.getPageAddress());
					ret = page == null ? false : page.seekByPage(currentPosition);
				}
			} catch (IOException e) {
				ret = false;
			}
		}	break;
		}
		return ret;
	}
	
	/**
	 * Moves position on by elapsedTime, either within the page or across the document by audio
	 * time. A false result makes PlaybackTask end its tick without reporting.
	 */
	boolean advanceTo(PlaybackState position, long elapsedTime) {

		boolean ret = false;
		switch(playTarget) {
		case Page: {
			ret = currentPage.seekByTime(position, elapsedTime);
		}	break;
		case Document: {
			try {
				ret = doc.seekByAudioTime(currentPage.getPageAddress(), position, elapsedTime);
			} catch (IOException e) {
				ret = false;
			}
		}	break;
		}
		return ret;
	}
	
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}
	
	/**
	 * Leaves the timer, the listener and audioReady untouched.
	 */
	private void resetState() {
		fallbackPage = null;
		strokePosition = null;
		state = PlayState.None;
		audioPrepared = false;
		busy = false;
		transitioning = false;
	}
	
	private void resetAll() {
		stopPlayback();
		resetState();
	}
	
	private void stopPlayback() {
		cancelTimer();
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}
	
	/**
	 * Returns 0 when no page has been set.
	 */
	private long getPlayTime() {
		return currentPage == null ? 0 : currentPage.getTotalTime();
	}
	
	/**
	 * audioPlayer is null afterwards. stopPlayback, release and PlaybackTask check for that, but
	 * pause, resume, playAt and playFrom call it directly.
	 */
	public final void release() {
		cancelTimer();
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		audioPlayer = null;
	}
	
	
	/**
	 * Resets the replay state but does not cancel a running timer, so the next tick restarts from
	 * the new page's start.
	 */
	public final boolean setPage(Page page) {
		if (page == null)
			return false;
		currentPage = page;
		this.playTarget = PlayTarget.Page;
		resetState();
		return true;
	}
	
	public final void setListener(PlaybackListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Only the timer and the audio stop; strokePosition is kept, so resume continues from it.
	 */
	public final void pause(boolean byUser) {
		this.state = byUser ? PlayState.PauseByUser : PlayState.PauseBySystem;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		audioPlayer.pause();
	}
	
	/**
	 * Unlike setPage, only the document is checked for null here.
	 */
	public final boolean setDocument(PenDocument document, Page page) {
		if (document == null)
			return false;
		doc = document;
		currentPage = page;
		playTarget = PlayTarget.Document;
		resetState();
		return true;
	}
	
	public final PlayState getState() {
		return state;
	}
	
	/**
	 * Passing false lets a caller stop without onStopped being raised.
	 */
	public final void stop(boolean invokeCallback) {
		resetAll();
		if (invokeCallback && listener != null) {
			listener.onStopped();
		}
	}
	
	
	/**
	 * Jumps to a stroke time in document mode. It builds a fresh position, sets busy so the next
	 * tick does not advance, stops the audio, and seeks with doc.seekByStrokeTime, using
	 * fallbackPage's address once a page change has been reported. It does not start the timer
	 * (seekDone does). Both doc and listener must be set.
	 */
	public final boolean playAt(long start) {
		boolean bRet = true;
		
        if (strokePosition != null) {
        	// Carries over the previous state's start value, the same value playFrom passes to
        	// getPageByAddress, rather than currentPage's address.
        	strokePosition = new PlaybackState(strokePosition.getStartTime());
        } else {
            strokePosition = new PlaybackState(currentPage.getPageAddress());
        }
        strokePosition.setLastTime(start);
        
		try {
			
			busy = true;
			
			audioPlayer.stop();
			
			bRet = doc.seekByStrokeTime(currentPage.getPageAddress(), fallbackPage == null ? currentPage.getPageAddress() : fallbackPage.getPageAddress(), strokePosition);
			
			if (bRet == false) {
				return false;
			}
			
			// The total time is sent only when nothing was active before this call; the state
			// becomes Play just after.
			if (!isActive() && listener != null) {
				listener.onTimeUpdate(getPlayTime());
			}

			this.state = PlayState.Play;
			listener.onPlayStarted();
			listener.onStrokesUpdated(strokePosition.getStrokes(), strokePosition.getPlayTime());
			
		} catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		}
		
		return bRet;
	}
	
	
	/**
	 * A full restart. resetAll clears strokePosition, so the first tick, with no initial delay,
	 * seeks to the page start.
	 */
	public final void play() {
		resetAll();
		timer = new Timer();
		timer.schedule(new PlaybackTask(this), 0, 250);
		if (listener != null) {
			listener.onTimeUpdate(getPlayTime());
		}
		this.state = PlayState.Play;
	}
	
	public final void resume() {
		AppLog.logErrorWithClass(getClass(), "onPlayResume");
		
		this.state = PlayState.Play;
		// The old timer is cancelled first, so two tasks never tick together.
		cancelTimer();
		timer = new Timer();
		timer.schedule(new PlaybackTask(this), 0, 250);
		audioPlayer.resume();
		
	}
	
	public final void halt() {
		stop(true);
	}
	
	/**
	 * On the first tick after this call, busy (set by playAt) stops advancing and listener
	 * updates. The stopped audio restarts at the position's delta, then busy clears.
	 */
	public final void seekDone() {
		AppLog.logErrorWithClass(getClass(), "onPlaySeekDone");
		
		stopPlayback();
		state = PlayState.Play;
		timer = new Timer();
		timer.schedule(new PlaybackTask(this), 0, 250);
	}
	
	public final boolean isBusy() {
		return this.busy;
	}
	
	public final boolean isActive() {
		boolean bRet = false;
		if (state == null) {
			return false;
		}
		switch(state) {
		case Play:
		case PauseByUser:
		case PauseBySystem:
			bRet = true;
			break;
		case Stop:
		case None:
		default:
			break;
		}
		return bRet;
	}
	
	/**
	 * Seeks to a play time, where a negative value means the page start. transitioning holds ticks
	 * off meanwhile, and busy stays set for the next tick. The timer is cancelled and not
	 * restarted here. On failure stop(true) resets everything, transitioning included. listener
	 * must be set.
	 */
	public final void playFrom(long time) {
		this.transitioning = true;
		cancelTimer();
		this.busy = true;
		this.audioPlayer.stop();
		
		if (strokePosition != null) {
			strokePosition = new PlaybackState(strokePosition.getStartTime());
        } else {
        	strokePosition = new PlaybackState(currentPage.getPageAddress());
        }
        
		if (!startAt(time, strokePosition)) {
        	stop(true);
        } 
        else {
        	// In document mode, a paused position makes the page at its start value become
        	// fallbackPage, which is reported in place of onPlayStarted. playAt later passes that
        	// page's address to seekByStrokeTime.
        	if (strokePosition.isPaused() && doc != null) {
        		try {
        			fallbackPage = doc.getPageByAddress(strokePosition.getStartTime());
        			listener.onPageChanged(fallbackPage);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	} else {
        		listener.onPlayStarted();
        	}
    		listener.onStrokesUpdated(strokePosition.getStrokes(), strokePosition.getPlayTime());
            this.transitioning = false;
        }
	}
}
