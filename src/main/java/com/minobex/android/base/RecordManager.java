/*
 * Drives one AudioRecorder at a time through idle, recording and paused states and gathers the
 * segments of finished recordings. start builds a fresh recorder on the stored base path, pause
 * and resume move between recording and paused, and stop hands the recorder's segments to a list
 * that outlives it until clearSegments. Page changes reach the recorder only while recording.
 */
package com.minobex.android.base;

import com.minobex.android.dotnote.model.Notebook;

import java.io.File;
import java.util.ArrayList;

public final class RecordManager {
	AudioRecorder recorder;
	private ArrayList finishedSegments;
	// 0 = idle, 1 = recording, 2 = paused
	short state;
	private StateListener listener;
	private String basePath;

	public RecordManager() {
		finishedSegments = new ArrayList();
		recorder = null;
		listener = null;
		state = 0;
	}

	public final synchronized void changePage(long pageAddr, long nextSegmentStart) {
		if (state == 1) {
			recorder.changePage(pageAddr, nextSegmentStart);
		}
	}

	public final void setListener(StateListener listener) {
		this.listener = listener;
	}

	public final void setBasePath(String path) {
		basePath = path;
		File storeDir = new File(basePath);
		if (!storeDir.exists()) {
			storeDir.mkdirs();
		}
	}

	public final boolean isBusy() {
		if (recorder == null) {
			return false;
		}
		// Returns true while the underlying recorder is recording.
		return recorder.recorder.isRecording();
	}

	public final boolean resume(long pageAddr) {
		if (state != 2) {
			return false;
		}
		if (recorder.resume(pageAddr)) {
			state = 1;
			if (listener != null) {
				listener.onStateChanged();
			}
			return true;
		}
		return false;
	}

	public final boolean start(Notebook audioBook, long pageAddr) {
		if (state != 0) {
			return false;
		}
		// A new recorder per start keeps separate recordings apart; setBasePath has to be called
		// before start, since the path is passed into the recorder here.
		recorder = new AudioRecorder();
		recorder.setBasePath(basePath);
		if (recorder.start(audioBook, pageAddr)) {
			state = 1;
			if (listener != null) {
				listener.onStateChanged();
			}
			return true;
		}
		return false;
	}

	public final boolean isPaused() {
		return state == 2;
	}

	public final boolean pause() {
		if (state != 1) {
			return false;
		}
		if (recorder.pause()) {
			state = 2;
			if (listener != null) {
			}
			return true;
		}
		return false;
	}

	public final boolean stop() {
		if (state != 0) {
			// The recorder is stopped even when paused, and its list is merged before the
			// reference is dropped so getSegments keeps every finished segment.
			recorder.stop();
			state = 0;
			ArrayList tmp = recorder.getSegments();
			recorder = null;
			if (tmp != null) {
				finishedSegments.addAll(tmp);
			}
			if (listener != null) {
			}
		}
		return false;
	}

	public final void clearSegments() {
		finishedSegments.clear();
	}

	public final ArrayList getSegments() {
		return finishedSegments;
	}

	public final Notebook getSource() {
		if (state != 0) {
			return recorder.getSource();
		}
		return null;
	}
}
