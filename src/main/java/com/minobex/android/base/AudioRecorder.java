/*
 * Records audio through an Mp3Recorder into files under a base path and cuts each recording into
 * AudioInfo segments tied to page addresses. start sets the audio id, changePage closes a segment
 * on each page change, pause and stop close the last one and write the measured play time, and
 * resume opens a new file under the same id. All segments gather in one shared list.
 */
package com.minobex.android.base;

import android.media.MediaPlayer;
import android.util.Log;

import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.recorder.Mp3Recorder;
import com.minobex.android.recorder.Recorder;
import com.minobex.document.export.AudioInfo;

import java.io.File;
import java.util.ArrayList;

public final class AudioRecorder {
	Recorder recorder = null;
	private File outputFile;
	private String basePath;
	private String fileName;
	private long audioId;
	private long pageAddress;
	private Notebook audioSource;
	private int segmentNo;
	private long startTime;
	private long segmentStart;
	private ArrayList segments;

	public AudioRecorder() {
		audioId = 0;
		startTime = 0;
		segmentStart = 0;
		pageAddress = 0;
		recorder = null;
		segments = new ArrayList();

		recorder = new Mp3Recorder();
	}

	/**
	 * Returns the duration MediaPlayer reports in milliseconds, or 0 after logging when opening or
	 * preparing the file fails.
	 */
	private int measureDuration(String path) {
		MediaPlayer MP = new MediaPlayer();
		int duration = 0;
		try {
			MP.setDataSource(path);
			MP.prepare();
			duration = MP.getDuration();
			MP.release();
		} catch (Exception e) {
			Log.w(getClass().getName(), e.toString());
		}
		return duration;
	}

	/**
	 * The file name is the start time in hex followed by the recorder's file suffix, so every start or
	 * resume gets its own file.
	 */
	private boolean startRecording() {
		// The segment clock and numbering restart here, so numbers count from 1 again in each
		// resumed file.
		segmentStart = startTime;
		segmentNo = 1;
		// Reads the recorder's file suffix before setting the full output path below.
		fileName = String.format("%x%s", startTime, recorder.getFileSuffix());
		outputFile = new File(basePath, fileName);
		recorder.setOutputPath(outputFile.getAbsolutePath());
		Log.w(getClass().getName(), "AudioStart, AudioId:" + audioId + ", PageAddress:" + pageAddress + ", Path:"
				+ outputFile.getAbsolutePath());
		return recorder.start();
	}

	private boolean stopRecording() {
		return recorder.stop();
	}

	public final synchronized void changePage(long pageAddr, long nextSegmentStart) {
		// Repeated calls with the current address change nothing. The closed segment keeps the old
		// page and ends one before nextSegmentStart, so 5000 gives an end of 4999.
		if (pageAddr != pageAddress) {
			AudioInfo segment = new AudioInfo();
			segment.setIds(audioId, segmentNo);
			segment.markInvalid();
			segment.setFile(outputFile);
			segment.setPageAddress64(pageAddress);
			segment.setTimes(startTime, segmentStart, nextSegmentStart - 1L);
			segment.setPlayTime(0);
			segments.add(segment);
			// The next segment begins one past the end read back from the segment just stored.
			segmentStart = segment.getPageEnd() + 1;
			pageAddress = pageAddr;
			segmentNo++;
		}
	}

	public final void setBasePath(String path) {
		basePath = path;
		File storeDir = new File(basePath);
		if (!storeDir.exists()) {
			storeDir.mkdirs();
		}
	}

	public final boolean pause() {
		if (stopRecording()) {
			// Segments cut earlier by changePage hold a play time of 0; each one whose file name
			// matches the current file now gets the length of the whole file.
			int playtime = measureDuration(outputFile.getAbsolutePath());
			for (int i = 0; i < segments.size(); i++) {
				if (fileName.equalsIgnoreCase(((AudioInfo) segments.get(i)).getFileName())) {
					((AudioInfo) segments.get(i)).setPlayTime(playtime);
				}
			}

			AudioInfo segment = new AudioInfo();
			segment.setIds(audioId, segmentNo);
			segment.markInvalid();
			segment.setFile(outputFile);
			segment.setPageAddress64(pageAddress);
			segment.setTimes(startTime, segmentStart, System.currentTimeMillis());
			segment.setPlayTime(playtime);
			segments.add(segment);
			segmentNo++;
			return true;
		}
		return false;
	}

	public final boolean resume(long pageAddr) {
		// An audio id is needed from start; stop clears it to 0, so a stopped recording cannot be
		// resumed.
		if (recorder.isRecording() || audioId == 0) {
			return false;
		}
		startTime = System.currentTimeMillis();
		pageAddress = pageAddr;
		return startRecording();
	}

	public final boolean start(Notebook audioBook, long pageAddr) {
		if (recorder.isRecording()) {
			return false;
		}
		audioSource = audioBook;
		startTime = System.currentTimeMillis();
		// The id is the start time in whole seconds, e.g. 1700000000123 ms gives 1700000000;
		// resumed files keep this id.
		audioId = startTime / 1000;
		pageAddress = pageAddr;
		return startRecording();
	}

	public final boolean stop() {
		if (stopRecording()) {
			int playtime = measureDuration(outputFile.getAbsolutePath());
			for (int i = 0; i < segments.size(); i++) {
				if (fileName.equalsIgnoreCase(((AudioInfo) segments.get(i)).getFileName())) {
					((AudioInfo) segments.get(i)).setPlayTime(playtime);
				}
			}

			AudioInfo segment = new AudioInfo();
			segment.setIds(audioId, segmentNo);
			segment.markInvalid();
			segment.setFile(outputFile);
			segment.setPageAddress64(pageAddress);
			segment.setTimes(startTime, segmentStart, System.currentTimeMillis());
			segment.setPlayTime(playtime);
			segments.add(segment);
			Log.w(getClass().getName(), "Stop, AudioId:" + audioId + ", PageAddress:" + pageAddress + ", Path:"
					+ outputFile.getAbsolutePath() + ", PlayTime:" + playtime);
		}
		// These are cleared whether or not the recorder stopped, and stop reports true either way.
		segmentNo = 0;
		audioId = 0;
		return true;
	}

	/**
	 * Returns the live list that RecordManager merges after stop.
	 */
	public final ArrayList getSegments() {
		return segments;
	}

	public final Notebook getSource() {
		return audioSource;
	}
}
