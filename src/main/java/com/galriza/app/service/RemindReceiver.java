/*
 * Turns reminder settings into AlarmManager alarms that open RemindActivity. Each action maps to a
 * family of PendingIntent request codes: setting an alarm replaces the one with the same code, and
 * cancelling reuses that code with a bare RemindActivity intent, which matches because extras are
 * ignored when PendingIntents are compared. The "remind" action rebuilds every family from the
 * saved UserSettings by feeding synthetic intents back through onReceive. next() computes the
 * first trigger time, and set() chooses an exact one-shot, plain one-shot or repeating alarm.
 */
package com.galriza.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galriza.app.activity.RemindActivity;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * 提醒调度：接收 drinkremind、sleepremind、sitremind、definedremind、remind 广播，
 * 用 AlarmManager 设置（open）或取消（close）提醒，到时打开 RemindActivity
 */
public class RemindReceiver extends BroadcastReceiver {

	/** 饮水提醒的整点，请求码为其相反数 */
	private static final int[] DRINK_HOURS = { 8, 10, 12, 14, 16, 18, 20, 22 };

	/**
	 * Sleep and wake-up use fixed codes -1 and -2, apart from the drink codes -8 to -22 and the
	 * sit codes -31 to -37.
	 */
	private static final int SLEEP_CODE = -1;
	private static final int WAKEUP_CODE = -2;
	/** 久坐提醒请求码为 -(SIT_CODE + 第几天) */
	private static final int SIT_CODE = 30;

	/** 周一到周日，第 k 天（k = 1..7）；自定义提醒的请求码为 id * 11 + k，不重复时 k = 8，其提醒的 code 为 0，响后不再重设 */
	private static final String[] DAYS = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };
	private static final int[] WEEKDAYS = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
			Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean close = intent.getBooleanExtra("close", false);
		if ("drinkremind".equals(action)) {
			for (int h : DRINK_HOURS) {
				if (close) {
					// Closing cancels all eight hourly alarms; opening sets each one to repeat
					// daily from its next occurrence.
					cancel(context, -h);
				} else {
					set(context, -h, remind(context, "it" + h, -h), next(h, 0, 0), AlarmManager.INTERVAL_DAY);
				}
			}
		} else if ("sleepremind".equals(action)) {
			daily(context, "sleep", SLEEP_CODE, intent.getStringExtra("sleeptime"), close);
			daily(context, "wakeup", WAKEUP_CODE, intent.getStringExtra("wakeuptime"), close);
		} else if ("sitremind".equals(action)) {
			// Every day's alarm is cancelled first, so days switched off since the last call are
			// cleared; only checked days are set again, weekly. Wednesday, for example, uses code
			// -(30 + 3) = -33.
			for (int k = 1; k <= DAYS.length; k++) {
				int code = -(SIT_CODE + k);
				cancel(context, code);
				if (!close && intent.getBooleanExtra(DAYS[k - 1], false)) {
					weekly(context, remind(context, "sit", code), code, intent.getStringExtra("time"), WEEKDAYS[k - 1]);
				}
			}
		} else if ("definedremind".equals(action)) {
			int id = intent.getIntExtra("id", 0);
			boolean repeat = false;
			// Clears all eight codes for this id before anything is set; id 3, for example, clears
			// codes 34 to 41.
			for (int k = 1; k <= DAYS.length + 1; k++) {
				cancel(context, id * 11 + k);
			}
			if (close) {
				return;
			}
			for (int k = 1; k <= DAYS.length; k++) {
				if (intent.getBooleanExtra(DAYS[k - 1], false)) {
					repeat = true;
					weekly(context, defined(context, intent, id * 11 + k), id * 11 + k, intent.getStringExtra("time"), WEEKDAYS[k - 1]);
				}
			}
			// With no day checked, a single alarm on code id * 11 + 8 fires at the next occurrence
			// of the time, with interval 0 so it does not repeat.
			if (!repeat) {
				int[] hm = parse(intent.getStringExtra("time"));
				set(context, id * 11 + 8, defined(context, intent, 0), next(hm[0], hm[1], 0), 0);
			}
		} else if ("remind".equals(action)) {
			rearm(context, close);
		}
	}

	/** 绑定手表后按已保存的设置重设全部提醒；解绑（close）时全部取消 */
	private void rearm(Context context, boolean close) {
		UserSettings settings = UserSettings.loaduserSettings();
		// A reminder whose saved switch is off is sent with close set to true, so it is cancelled
		// the same way as on unbind.
		onReceive(context, new Intent("drinkremind").putExtra("close", close || !settings.drinkRemind));
		onReceive(context, new Intent("sleepremind").putExtra("close", close || !settings.sleepRemind)
				.putExtra("sleeptime", settings.sleep_remind_time).putExtra("wakeuptime", settings.wakeup_remind_time));
		try {
			// Only the first sit entry is used.
			if (settings.sitRemind.length() > 0) {
				JSONObject sit = settings.sitRemind.getJSONObject(0);
				onReceive(context, days(new Intent("sitremind"), sit).putExtra("time", sit.getString("time"))
						.putExtra("close", close || !sit.getBoolean("sitRemind")));
			}
			for (int i = 0; i < settings.definedRemind.length(); i++) {
				JSONObject jo = settings.definedRemind.optJSONObject(i);
				// Entries without an id are skipped; any other missing key throws JSONException,
				// which stops all remaining entries.
				if (jo == null || !jo.has("id"))
					continue;
				onReceive(context, days(new Intent("definedremind"), jo).putExtra("id", jo.getInt("id"))
						.putExtra("name", jo.getString("name")).putExtra("time", jo.getString("time"))
						.putExtra("close", close || !jo.getBoolean("defined")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies each of the seven day flags; a missing day key throws.
	 */
	private static Intent days(Intent intent, JSONObject jo) throws JSONException {
		for (String day : DAYS) {
			intent.putExtra(day, jo.getBoolean(day));
		}
		return intent;
	}

	/**
	 * it is the reminder kind handed to RemindActivity as the "it" extra.
	 */
	private void daily(Context context, String it, int code, String time, boolean close) {
		if (close) {
			cancel(context, code);
		} else {
			int[] hm = parse(time);
			set(context, code, remind(context, it, code), next(hm[0], hm[1], 0), AlarmManager.INTERVAL_DAY);
		}
	}

	private void weekly(Context context, Intent remind, int code, String time, int weekday) {
		int[] hm = parse(time);
		set(context, code, remind, next(hm[0], hm[1], weekday), AlarmManager.INTERVAL_DAY * 7);
	}

	/**
	 * NEW_TASK is needed because the activity is launched through a PendingIntent built from a
	 * receiver context.
	 */
	private static Intent remind(Context context, String it, int code) {
		return new Intent(context, RemindActivity.class).putExtra("it", it).putExtra("code", code)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private static Intent defined(Context context, Intent intent, int code) {
		String name = intent.getStringExtra("name");
		return remind(context, "defined", code).putExtra("name", name).putExtra("text", name);
	}

	/** "H:mm" 转为时、分 */
	private static int[] parse(String time) {
		// Both parts are trimmed, so " 7: 05" parses; a value with no colon throws at parts[1].
		String[] parts = time.split(":");
		return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
	}

	/** 下一次到达该时刻（weekday 为 0 时每天，否则为该星期几）的时间 */
	static long next(int hour, int minute, int weekday) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		Calendar at = (Calendar) now.clone();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// Steps forward one day at a time until the moment is strictly after now and, when weekday
		// is non-zero, falls on that weekday. Example: at 21:30, a daily 20:00 has already passed
		// today, so tomorrow's 20:00 is returned; a time equal to now also moves to the next day.
		while (!at.after(now) || (weekday != 0 && at.get(Calendar.DAY_OF_WEEK) != weekday)) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		return at.getTimeInMillis();
	}

	/** KitKat 起闹钟只响一次，由 RemindActivity 响后再次发出广播重设；之前的系统按周期重复 */
	private static void set(Context context, int code, Intent remind, long at, long interval) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT makes a later set with the same code replace the pending alarm's
		// extras.
		PendingIntent pi = PendingIntent.getActivity(context, code, remind, PendingIntent.FLAG_UPDATE_CURRENT);
		if (Utils.isKitKat()) {
			am.setExact(AlarmManager.RTC_WAKEUP, at, pi);
		} else if (interval == 0) {
			// Before KitKat, interval 0 gives a single alarm and any other interval a repeating
			// one.
			am.set(AlarmManager.RTC_WAKEUP, at, pi);
		} else {
			am.setRepeating(AlarmManager.RTC_WAKEUP, at, interval, pi);
		}
	}

	private static void cancel(Context context, int code) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getActivity(context, code, new Intent(context, RemindActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
