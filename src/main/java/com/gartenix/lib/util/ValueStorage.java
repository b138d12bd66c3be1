package com.gartenix.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage of the app in one SharedPreferences file. {@link #init(Context)} must run
 * once (Application.onCreate) before any other call.
 */
public class ValueStorage {

	private static final String PREFS_NAME = "value_storage";

	private static SharedPreferences sPrefs;

	public static void init(Context context) {
		sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The stored text, or null when the key holds none. */
	public static String getString(String key) {
		return sPrefs.getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return sPrefs.getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return sPrefs.getInt(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sPrefs.getBoolean(key, defValue);
	}

	public static void put(String key, String value) {
		sPrefs.edit().putString(key, value).commit();
	}

	public static void put(String key, int value) {
		sPrefs.edit().putInt(key, value).commit();
	}

	public static void put(String key, boolean value) {
		sPrefs.edit().putBoolean(key, value).commit();
	}

	public static void remove(String key) {
		sPrefs.edit().remove(key).commit();
	}
}
