package com.gartenix.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers (device time zone).
 */
public class AppUtils {

	/**
	 * @param millis
	 *            time in milliseconds
	 * @param pattern
	 *            SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatDateTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Parses text written with the pattern.
	 * 
	 * @throws IllegalArgumentException
	 *             when the text does not match the pattern
	 */
	public static Date parseTime(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException("\"" + time + "\" does not match " + pattern, e);
		}
	}

	/**
	 * The current time in seconds, truncated to the start of the unit given by level: 1 second,
	 * 2 minute, 3 hour, 4 day, 5 month, 6 year.
	 */
	public static long getCurrentTime(int level) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		if (level >= 2) {
			c.set(Calendar.SECOND, 0);
		}
		if (level >= 3) {
			c.set(Calendar.MINUTE, 0);
		}
		if (level >= 4) {
			c.set(Calendar.HOUR_OF_DAY, 0);
		}
		if (level >= 5) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		if (level >= 6) {
			c.set(Calendar.MONTH, Calendar.JANUARY);
		}
		return c.getTimeInMillis() / 1000L;
	}
}
