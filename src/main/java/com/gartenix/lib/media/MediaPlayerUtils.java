package com.gartenix.lib.media;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Audio file helpers.
 */
public class MediaPlayerUtils {

	private static final String TAG = "MediaPlayerUtils";

	private static MediaPlayerUtils instance;

	public static synchronized MediaPlayerUtils getInstance() {
		if (instance == null) {
			instance = new MediaPlayerUtils();
		}
		return instance;
	}

	/**
	 * The length of the audio file in milliseconds, or 0 when it cannot be read.
	 */
	public int getLength(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return Math.max(0, player.getDuration());
		} catch (Exception e) {
			Log.w(TAG, "cannot read " + path, e);
			return 0;
		} finally {
			player.release();
		}
	}
}
