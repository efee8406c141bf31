/*
 * The list constructors keep a shallow clone of the caller's list, so adding to or removing from
 * that list later does not change the request. The single-stroke constructor wraps its stroke in a
 * new list. The listener stays null and playTime stays 0 unless the four-argument constructor is
 * used.
 */
package com.minobex.android.dotnote.ui;

import com.minobex.document.ink.Stroke;

import java.util.ArrayList;

/**
 * One drawing request carrying strokes, an optional playback listener and their play time.
 */
public final class StrokeRequest {
	final PenStrokeSurfaceView view;
	ArrayList strokes;
	PlaybackListener listener = null;
	long playTime;
	
	public StrokeRequest(PenStrokeSurfaceView view, Stroke stroke) {
		this.view = view;
		this.strokes = new ArrayList();
		this.strokes.add(stroke);
	}
	
	@SuppressWarnings("unchecked")
	public StrokeRequest(PenStrokeSurfaceView view, ArrayList strokes) {
		this.view = view;
		this.strokes = (ArrayList)strokes.clone();
	}
	
	public StrokeRequest(PenStrokeSurfaceView view, ArrayList strokes, PlaybackListener listener, long playTime) {
		this(view, strokes);
		this.listener = listener;
		this.playTime = playTime;
	}
}
