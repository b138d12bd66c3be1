package com.gartenix.lib.media;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Records voice from the microphone into AMR (narrow band) files, one recording at a time.
 */
public class MediaRecorderUtils {

	private static final String TAG = "MediaRecorderUtils";

	private static MediaRecorderUtils instance;

	private MediaRecorder recorder;

	public static synchronized MediaRecorderUtils getInstance() {
		if (instance == null) {
			instance = new MediaRecorderUtils();
		}
		return instance;
	}

	/**
	 * Starts recording into the file at path (its folder must exist). A recording still running
	 * is stopped first.
	 */
	public void start(String path) {
		relase();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			Log.e(TAG, "cannot record to " + path, e);
			relase();
		} catch (RuntimeException e) {
			// microphone busy or not allowed
			Log.e(TAG, "cannot record to " + path, e);
			relase();
		}
	}

	/**
	 * Stops the recording and finishes its file.
	 */
	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped right after start: no audio was recorded
			Log.w(TAG, "stop: " + e.getMessage());
		}
		recorder.reset();
	}

	/**
	 * Frees the recorder; the next start makes a new one.
	 */
	public void relase() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
