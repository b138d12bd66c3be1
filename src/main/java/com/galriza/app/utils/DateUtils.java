/*
 * Static date helpers built on SimpleDateFormat and Calendar. They format millisecond times into
 * strings, parse strings back to milliseconds, compare two dates, and count or shift days. Each
 * call creates its own formatter in the default locale and time zone, so calls share no formatter
 * state. Where parsing is involved, a ParseException is caught and printed, and the method returns
 * its starting value of 0 instead of throwing.
 */
package com.galriza.app.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * In these patterns, hh is the 1-12 hour field and HH is the 0-23 hour field.
     */
    public static final String MDHM = "MM/dd hh:mm";
    public static final String YMD = "yyyy/MM/dd";
    public static final String YMDHMS = "yyyy-MM-dd HH-mm-ss";
    public static final String YMDHMS2 = "yyyy-MM-dd hh:mm:ss";

    @SuppressLint("SimpleDateFormat")
    public static String convertToDateString(String pattern, long date) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String dateStr = sdf.format(new Date(date));
        return dateStr;
    }

    /**
     * 获取当前时间
     */
    public static String getCurrentTimeForString(String pattern) {
        return convertToDateString(pattern, System.currentTimeMillis());
    }

    /**
     * 将指定格式的时间字符串转换成long
     */
    public static long convertToLong(String str, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        long time = 0;
        try {
            // If str does not match pattern, parse throws and 0 is returned, which callers cannot
            // tell apart from the epoch itself.
            time = format.parse(str).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns {today, the same day one month earlier}, both as yyyy/MM/dd. Calendar clamps the day
     * of month, so on the 31st of a month that follows a 30-day month, the second entry is the
     * 30th.
     */
    public static String[] getAMonthDay() {
        String[] str = new String[2];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        str[0] = sdf.format(calendar.getTime());
        calendar.add(Calendar.MONTH, -1);
        str[1] = sdf.format(calendar.getTime());
        return str;
    }

    /**
     * The sign is reversed from compareTo. If time1 is one day after time2 the result is -1, if
     * they are equal it is 0, and if time1 is earlier it is 1. A parse failure also gives 0, the
     * same as equal dates.
     */
    public static int compareDate(String time1, String time2, String pattern) {
        int i = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            long currentTime1 = sdf.parse(time1).getTime();
            long currentTime2 = sdf.parse(time2).getTime();
            if ((currentTime1 - currentTime2) > 0) {
                i = -1;
            } else if ((currentTime1 - currentTime2) == 0) {
                i = 0;
            } else {
                i = 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }

    @SuppressLint("SimpleDateFormat")
    public static int countDays(String date, String format) {
        int i = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        SimpleDateFormat sdf2 = new SimpleDateFormat(YMDHMS2);
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        try {
            calendar2.setTime(sdf.parse(date));
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            System.out.println(sdf2.format(calendar.getTime()));
            calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            System.out.println(sdf2.format(calendar2.getTime()));
            i = (int) ((calendar.getTimeInMillis() - calendar2.getTimeInMillis()) / (24 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }

    public static int countDays(long date) {
        return 0;

    }

    /**
     * A year here is always 365 days, so a span that crosses a leap day ends one day before the
     * same date in the next year.
     */
    public static String[] getNextYear(long million) {
        return getCountDayTime(million, 365);
    }

    /**
     * Returns {start, start plus dayCount days}, both as yyyy.MM.dd. Adding to DAY_OF_YEAR rolls
     * over into later months and years, and a negative dayCount moves backwards.
     */
    public static String[] getCountDayTime(long million, int dayCount) {
        String[] str = new String[2];
        str[0] = convertToDateString("yyyy.MM.dd", million);
        Calendar cc = Calendar.getInstance();
        cc.setTimeInMillis(million);
        cc.add(Calendar.DAY_OF_YEAR, dayCount);
        str[1] = convertToDateString("yyyy.MM.dd", cc.getTimeInMillis());
        return str;
    }

    /**
     * Mirrors getCountDayTime with the offset negated. For example, dayCount 7 starting from a
     * Monday gives the previous Monday as the second entry.
     */
    public static String[] getBackDayTime(long million, int dayCount) {
        String[] str = new String[2];
        str[0] = convertToDateString("yyyy.MM.dd", million);
        Calendar cc = Calendar.getInstance();
        cc.setTimeInMillis(million);
        cc.add(Calendar.DAY_OF_YEAR, -dayCount);
        str[1] = convertToDateString("yyyy.MM.dd", cc.getTimeInMillis());
        return str;
    }
}
