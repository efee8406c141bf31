/*
 * Holds the mutable state of one ink playback: the strokes collected so far, the current stroke,
 * point and offset, play and start times, a pause flag and the audio page being followed. lastTime
 * rises as strokes and audio pages are added, tracking the latest timestamp seen, while
 * setLastTime and reset can set it to any value. reset returns every field except the start time
 * and audio id to its initial value.
 */
package com.minobex.document.ink;

import android.util.Log;

import com.minobex.document.export.AudioInfo;

import java.util.ArrayList;

public final class PlaybackState {
  private AudioInfo page = null;
  private int delta = 0;
  private ArrayList strokes = new ArrayList();
  private int strokeIndex;
  private int pointIndex;
  private int offset;
  private long startTime = 0;
  private long playTime = 0;
  private long lastTime = 0;
  private boolean paused = false;
  
  private long audioId = 0;
  private String audioFileName = "";
  private boolean debug = false;
  
  public PlaybackState(long startTime) {
    this.startTime = startTime;
  }
  
  /**
   * Returns the live list, so callers' changes affect this state.
   */
  public final ArrayList getStrokes() { return strokes; }

  public final void setPosition(int strokeIndex, int pointIndex, int offset) {
    this.strokeIndex = strokeIndex;
    this.pointIndex = pointIndex;
    // Negative offsets are clamped to 0; the indices are stored unchecked.
    if (offset < 0) {
      offset = 0;
    }
    this.offset = offset;
  }

  public final void setPlayTime(long playTime) {
    this.playTime = playTime;
    if (debug) 
      Log.w(getClass().getName(), "SetPlayTime " + playTime);
  }

  /**
   * A null page with nonzero delta keeps the current page and only updates delta; a null page with
   * zero delta clears the page and file name but keeps audioId.
   */
  public final void setPage(AudioInfo page, int delta) {
    if (page != null) {
      this.page = page;
      
      audioId = this.page.getAudioId();
      audioFileName = this.page.getFileName();
    }
    else if (delta == 0) {
      this.page = null;
      audioFileName = null;
    }
    // Example: audio start 5000 and delta 300 raise lastTime to 5300 unless it is already later.
    if (this.page != null && delta != 0) {
      // Extend the last time to the page's start plus the given duration.
      if (this.page.getAudioStart() + delta > lastTime) lastTime = this.page.getAudioStart() + delta;
    }
    
    this.delta = delta;
  }
  
  public final void reset(boolean fullForward) {
    setPlayTime(0);
    if (fullForward) lastTime = 0;
    
    strokes.clear();
    setPosition(0, 0, 0);
    setPage(null, 0);
    paused = false;
    lastTime = 0;
  }
  
  public final long getPlayTime() { return playTime; }
  
  public final void setLastTime(long lastTime) { this.lastTime = lastTime; }
  public final void setPaused(boolean paused) { this.paused = paused; }

  public final long getLastTime() { return lastTime; }
  
  /**
   * lastTime keeps the largest stroke time; an older stroke is still appended.
   */
  public final boolean addStroke(Stroke stroke) {
    if ((lastTime < stroke.time)) lastTime = stroke.time;
    return strokes.add(stroke);
  }
  
  public final void setStartTime(long startTime) { this.startTime = startTime; }
  public final long getStartTime() { return startTime; }
  public final void clearStrokes() { strokes.clear(); }

  public final int getStrokeIndex() { return strokeIndex; }
  public final int getPointIndex() { return pointIndex; }
  public final int getOffset() { return offset; }
  
  public final boolean hasPage() { return page != null; }
  public final long getAudioId() { return audioId; }
  public final String getAudioFileName() { return audioFileName; }
  public final AudioInfo getPage() { return page;}
  
  public final int getDelta() { return delta; }
  public final boolean isPaused() { return paused; }
}
