/*
 * Static helpers with no state beyond provider_id. They cover dp-to-pixel conversion, number
 * formatting, week and month ranges built from a Sunday-start Calendar, and the current meal
 * period. They also return profile values of the login user as strings for requests, and check for
 * the foreground process and the default avatar.
 */
package com.galriza.app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.galriza.app.InWatchApp;
import com.galriza.app.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具：单位换算、日期区间、用户默认头像等
 */
public class Utils {

	/** 手环数据接口的服务商编号 */
	public static String provider_id = "1";

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: 33 dp at density
		// 1.5 gives 49.5 + 0.5 = 50 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getFormatDouble(Double d, String pattern) {
		// The pattern follows DecimalFormat rules, so "0.0" turns 3.14 into "3.1".
		return new DecimalFormat(pattern).format(d);
	}

	/**
	 * 本周(周日至周六)的起点：最近的一个周日 00:00(今天是周日即为今天)，单位秒。
	 * 周报和趋势都以它为准
	 */
	public static long getLastSundayTime() {
		return getLastSunday().getTimeInMillis() / 1000L;
	}

	private static Calendar getLastSunday() {
		Calendar c = Calendar.getInstance();
		// Zeroing every field below the day makes the result midnight, so all calls on one day
		// give the same second.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Calendar.SUNDAY is 1 and DAY_OF_WEEK runs 1 to 7 from Sunday, so the shift is 0 to -6: a
		// Wednesday (4) moves back 3 days. This holds whatever first day of week the locale uses.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return c;
	}

	private static String formatRange(Calendar start, Calendar end) {
		SimpleDateFormat format = new SimpleDateFormat("MM.dd", Locale.CHINA);
		return format.format(start.getTime()) + "-" + format.format(end.getTime());
	}

	/** 本周(周日至周六) */
	public static String getWeek() {
		Calendar start = getLastSunday();
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 6);
		return formatRange(start, end);
	}

	/** 上周(周日至周六) */
	public static String getLastWeek() {
		Calendar start = getLastSunday();
		// The start moves back seven days before the clone, so both ends fall in the previous
		// week.
		start.add(Calendar.DAY_OF_MONTH, -7);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 6);
		return formatRange(start, end);
	}

	/** 本月 */
	public static String getMonth() {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, 1);
		Calendar end = (Calendar) start.clone();
		// getActualMaximum gives the real month length, for example 29 for February in a leap
		// year.
		end.set(Calendar.DAY_OF_MONTH, start.getActualMaximum(Calendar.DAY_OF_MONTH));
		return formatRange(start, end);
	}

	/**
	 * 当前所处的就餐时段，与 FoodSuggestion 的 diet_type 对应：0 早餐(5-10点)，1 午餐(10-14点)，
	 * 2 晚餐(16-20点)，其余时间 -1 不给饮食建议
	 */
	public static int getSuggestionDayState() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour >= 5 && hour < 10)
			return 0;
		else if (hour >= 10 && hour < 14)
			return 1;
		else if (hour >= 16 && hour < 20)
			return 2;
		return -1;
	}

	/** 活动强度：应用不记录活动强度，按轻体力活动 1 上报 */
	public static String geta() {
		return "1";
	}

	/**
	 * 由生日计算周岁。生日可能是秒数，也可能是 "yyyy-MM-dd HH-mm-ss" 格式的日期
	 */
	public static String getage() {
		String birthday = InWatchApp.app.getLoginUser().userBirthday;
		if (StringUtils.isEmpty(birthday)) {
			return "";
		}
		Calendar birth = Calendar.getInstance();
		// An all-digit string is taken as seconds. Anything else needs at least ten characters,
		// and only its leading date part is parsed.
		if (birthday.matches("\\d+")) {
			birth.setTimeInMillis(Long.parseLong(birthday) * 1000L);
		} else if (birthday.length() >= 10) {
			birth.setTimeInMillis(DateUtils.convertToLong(birthday.substring(0, 10), "yyyy-MM-dd"));
		} else {
			return "";
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// A year is subtracted while this year's birthday is still ahead, that is, when the birth
		// month is later than the current month, or the same month with a later day.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// A birth time in the future gives a negative difference, which is shown as 0.
		return String.valueOf(age < 0 ? 0 : age);
	}

	/** 性别：1 男，2 女 */
	public static String resex() {
		// Any value other than Const.MALE, including an unset one, reports 2.
		return InWatchApp.app.getLoginUser().userSex == Const.MALE ? "1" : "2";
	}

	/**
	 * 应用进程是否处于前台
	 */
	public static boolean isAppAtFront(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Only the process named after the package counts, and its importance must be exactly
			// foreground; anything less returns false.
			if (info.processName.equals(context.getPackageName())) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= 19;
	}

	/**
	 * 没有头像时按登录用户性别显示默认头像：1 为男，其余为女
	 */
	public static void setDefaultPhoto(ImageView imageView) {
		if (InWatchApp.app.getLoginUser().gender == 1) {
			imageView.setImageResource(R.drawable.petient_default_man_photo);
		} else {
			imageView.setImageResource(R.drawable.patient_default_women_photo);
		}
	}
}
