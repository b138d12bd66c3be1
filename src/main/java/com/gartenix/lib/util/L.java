package com.gartenix.lib.util;

import android.util.Log;

/**
 * Log shortcuts: one default tag, or the tag given.
 */
public class L {

	private static final String TAG = "L";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
