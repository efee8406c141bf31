/*
 * start opens the microphone recorder, the encoder and the output file, then hands capture to a
 * worker thread running encodeLoop. stop clears capturing, joins that worker and releases
 * everything. The worker reads PCM blocks, widens and encodes them and writes the MP3 bytes until
 * capturing turns false, then flushes the encoder. capturing and failed are the volatile flags
 * both threads share, and failed carries any worker, join or close error into stop's result.
 */
package com.minobex.android.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Records the microphone (AudioRecord, mono 16-bit PCM at 44.1 kHz) on its own thread and encodes
 * it with jump3r's LAME into a constant-bit-rate (64 kbps) mono MP3 file.
 */
public final class Mp3Recorder implements Recorder {

	private static final int SAMPLE_RATE = 44100;
	private static final int BIT_RATE = 64;

	private String outputPath;
	private AudioRecord audioRecord;
	private Lame lame;
	private LameGlobalFlags flags;
	private OutputStream output;
	private Thread worker;
	/**
	 * Set by start and cleared by stop or by the worker as it ends; volatile so the worker's loop
	 * sees stop's write.
	 */
	private volatile boolean capturing = false;
	/**
	 * Set on a read, encode, write, join or close error, reset by each start, and read by stop.
	 */
	private volatile boolean failed = false;

	@Override
	public String getFileSuffix() {
		return ".mp3";
	}

	@Override
	public void setOutputPath(String path) {
		outputPath = path;
	}

	/**
	 * Starts capturing and encoding into the file given by setOutputPath; false if it cannot start.
	 */
	@Override
	public synchronized boolean start() {
		if (capturing || outputPath == null)
			return false;
		try {
			int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// At least a tenth of a second of 16-bit mono audio: 44100 / 10 * 2 = 8820 bytes.
			final int bufferSize = Math.max(minSize, SAMPLE_RATE / 10 * 2);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
			// A constructed AudioRecord can still fail to initialize; the throw lands in the
			// catch, which releases it.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
				throw new IllegalStateException("AudioRecord not initialized");
			initEncoder();
			output = new FileOutputStream(new File(outputPath));
			audioRecord.startRecording();
			// A previous take's error is cleared, and capturing is set before the thread starts so
			// its loop does not exit at once.
			failed = false;
			capturing = true;
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					// bufferSize is in bytes; halving it gives 16-bit samples per read, 4410 for
					// 8820 bytes.
					encodeLoop(bufferSize / 2);
				}
			}, "Mp3Recorder");
			worker.start();
			return true;
		} catch (Exception e) {
			release();
			return false;
		}
	}

	/**
	 * Stops capturing, flushes the encoder and closes the file; true when a file was written.
	 */
	@Override
	public synchronized boolean stop() {
		// Only a started recording has a worker, so stop before start, or a second stop, returns
		// false.
		if (worker == null)
			return false;
		capturing = false;
		try {
			// Waits for the worker to flush and finish writing, so release never closes resources
			// it still uses.
			worker.join();
		} catch (InterruptedException e) {
			failed = true;
		}
		worker = null;
		release();
		File file = new File(outputPath);
		// A file that exists but is empty also counts as failure.
		return !failed && file.exists() && file.length() > 0;
	}

	/**
	 * True while capturing.
	 */
	@Override
	public boolean isRecording() {
		return capturing;
	}

	private void encodeLoop(int samples) {
		short[] pcm = new short[samples];
		int[] buffer = new int[samples];
		// Sized as 1.25 times the samples plus 7200 bytes, e.g. 5512 + 7200 = 12712 bytes for 4410
		// samples.
		byte[] mp3 = new byte[(int) (1.25 * samples) + 7200];
		try {
			while (capturing) {
				int read = audioRecord.read(pcm, 0, samples);
				if (read < 0)
					throw new IllegalStateException("AudioRecord.read " + read);
				for (int i = 0; i < read; i++)
					buffer[i] = pcm[i] << 16;
				int encoded = lame.lame_encode_buffer_int(flags, buffer, buffer, read, mp3, 0, mp3.length);
				if (encoded < 0)
					throw new IllegalStateException("lame_encode_buffer_int " + encoded);
				output.write(mp3, 0, encoded);
			}
			int encoded = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
			if (encoded > 0)
				output.write(mp3, 0, encoded);
			output.flush();
		} catch (Exception e) {
			failed = true;
		} finally {
			// Cleared even after an error, so isRecording turns false when the worker stops on its
			// own.
			capturing = false;
		}
	}

	/**
	 * Wires jump3r's modules the way its LameEncoder does and sets up a mono CBR encoder.
	 */
	private void initEncoder() {
		lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		// Links the modules to one another before lame_init and lame_init_params run.
		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);

		flags = lame.lame_init();
		flags.num_channels = 1;
		flags.in_samplerate = SAMPLE_RATE;
		flags.out_samplerate = SAMPLE_RATE;
		flags.mode = MPEGMode.MONO;
		flags.VBR = VbrMode.vbr_off;
		flags.brate = BIT_RATE;
		flags.quality = 7;
		flags.bWriteVbrTag = false;
		flags.write_id3tag_automatic = false;
		if (lame.lame_init_params(flags) < 0)
			throw new IllegalStateException("lame_init_params");
	}

	/**
	 * Frees the recorder, encoder and file, each only if open, and nulls them so a repeated call
	 * does nothing; a close error marks the take as failed.
	 */
	private void release() {
		if (audioRecord != null) {
			try {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
					audioRecord.stop();
			} catch (Exception ignored) {
			}
			audioRecord.release();
			audioRecord = null;
		}
		if (lame != null) {
			lame.lame_close(flags);
			lame = null;
			flags = null;
		}
		if (output != null) {
			try {
				output.close();
			} catch (Exception e) {
				failed = true;
			}
			output = null;
		}
	}
}
