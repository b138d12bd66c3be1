/*
 * Adds up today's event logs into share figures for steps, distance, diet calories and sleep
 * hours. The figures are kept in static strings, and the static getters fall back to 0 when a
 * figure is missing. Each share_ method reads its logs, parses each entry's JSON detail and skips
 * fields that fail to parse. getEventLogs builds the sleep query from the user's bedtime and
 * wake-up settings.
 */
package com.galriza.app.utils;

import android.app.Activity;

import com.galriza.app.data.user.EventLogDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.view.EventLogView;
import com.gartenix.lib.util.AppUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInhave extends Activity {
	public UserSettings userSettings;
	/**
	 * Static, so the last computed figures are shared across instances and stay until recomputed.
	 */
	static String share_step;
	static String share_run;
	static String sleep_hour;
	static String diet_c;

	public void share_sport() {
		// 步数和运动
		float share_int = 0;
		int share_int_steps = 0;
		List<EventLog> le = EventLogView.getEventLog(this, System.currentTimeMillis(), 4, 5);
		try {
			for (EventLog item : le) {
				try {
					JSONObject json = new JSONObject(item.getDetail());
					if (item.getHealth_action_cat_id() == 4) {
						if (json.has("kilometre")) {
							try {
								// Category 4 entries add their kilometre value and other entries
								// add step_count; a bad value is skipped and counts as zero.
								share_int += (json.getInt("kilometre"));
							} catch (Exception e) {
							}
						}

					} else {
						if (json.has("step_count")) {
							try {
								share_int_steps += Integer
										.parseInt(json.getString("step_count"));
							} catch (Exception e) {
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			share_step = String.valueOf(share_int_steps);
			// The summed distance is divided by 1000, e.g. 1500 plus 2500 gives 4.0.
			share_run = String.valueOf(share_int / 1000.0f);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void share_diet() {
		// 饮食
		int calorieIntake = 0;

		List<EventLog> le_diet = EventLogView.getEventLog(this, System.currentTimeMillis(), 1);
		for (EventLog item_calorie : le_diet) {
			try {
				JSONObject json = new JSONObject(item_calorie.getDetail());
				float count = 1.0f;
				float energy = 0;
				try {
					count = Float.parseFloat(json.getString("count"));
				} catch (Exception e) {
				}
				try {
					energy = json.getInt("energy");
				} catch (Exception e) {
				}
				// Each entry adds count times energy, cut to an int. count defaults to 1 and
				// energy to 0, so count 1.5 with energy 201 adds 301.
				calorieIntake += (int) (count * energy);
				// Assigned inside the loop, so with no entries diet_c keeps its earlier value, or
				// the getter's 0 if it was never set.
				diet_c = String.valueOf(calorieIntake);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void share_sleep() {
		float share_int = 0;
		float share_int2 = 0;
		List<EventLog> le = getEventLogs(System.currentTimeMillis());
		for (EventLog item : le) {
			try {
				JSONObject json = new JSONObject(item.getDetail());
				if (json.has("deep_sleep_time_duration")) {
					try {
						share_int += (Integer.parseInt(json
								.getString("deep_sleep_time_duration")));
					} catch (Exception e) {
					}
				}
				if (json.has("shallow_sleep_time_duration")) {
					try {
						share_int2 += (Integer.parseInt(json
								.getString("shallow_sleep_time_duration")));
					} catch (Exception e) {
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Deep and shallow totals are summed, then divided by 60, e.g. 300 and 180 give 8.0.
		sleep_hour = String.valueOf((share_int2 + share_int) / 60.0f);
	}
	public static String getShare_step() {
		return share_step == null ? "0" : share_step;
	}

	public static String getShare_run() {
		return share_run == null ? "0" : share_run;
	}

	public static String getSleep_hour() {
		return sleep_hour == null ? "0" : sleep_hour;
	}

	public static String getDiet_c() {
		return diet_c == null ? "0" : diet_c;
	}
	public List<EventLog> getEventLogs(long time) {// 按用户的入睡和起床时间查询睡眠记录
		userSettings = UserSettings.loaduserSettings();
		String sleep_time = userSettings.sleep_time;
		// The settings times are split on a colon into hour and minute; for wake-up only the hour
		// is read.
		int sleep_t_hour = Integer.parseInt(sleep_time.split(":")[0]);
		int sleep_t_min = Integer.parseInt(sleep_time.split(":")[1]);
		int wakeup_t_hour = Integer.parseInt(userSettings.wakeup_time
				.split(":")[0]);
		int delay = 0;
		// When the wake-up hour is earlier than the bedtime hour, the window moves back to just
		// before bedtime. For 22:30, delay is 2*60 - 27 = 93 minutes, so the window runs from
		// 22:27 the previous day to 22:27 today.
		if (wakeup_t_hour < sleep_t_hour)
			delay = (24 - sleep_t_hour) * 60 - (sleep_t_min - 3);

		QueryBuilder<EventLog> qb = UserDaoMaster
				.getDefaultDaoSessionForUser(this).getEventLogDao()
				.queryBuilder();
		// Category 3 entries whose create_time lies strictly inside the window, which is built in
		// seconds, newest first.
		qb.where(qb.and(
				EventLogDao.Properties.Health_action_cat_id.eq(3),
				EventLogDao.Properties.Create_time.gt(getDayStartTime(time, 4) - delay * 60),
				EventLogDao.Properties.Create_time.lt(getDayStartTime(time, 4) + 24 * 60
						* 60 - delay * 60))).orderDesc(EventLogDao.Properties.Create_time);

		List<EventLog> eventLogs = qb.list();

		return eventLogs;
	}

	/**
	 * 按 level 截断时间后返回秒级时间戳
	 */
	public static long getDayStartTime(long dayTime, int level) {
		String format = "";
		switch (level) {
		case 1:
			format = "yyyy-MM-dd HH:mm:ss";
			break;
		case 2:
			format = "yyyy-MM-dd HH:mm";
			break;
		case 3:
			format = "yyyy-MM-dd HH";
			break;
		case 4:
			format = "yyyy-MM-dd";
			break;
		case 5:
			format = "yyyy-MM";
			break;
		case 6:
			format = "yyyy";
			break;

		default:
			break;
		}
		// Formatting with only the fields of the level's pattern and parsing back drops the finer
		// fields; level 4 keeps only the date, giving the start of that day.
		String newDate = AppUtils.formatDateTime(dayTime, format);

		dayTime = AppUtils.parseTime(newDate, format).getTime() / 1000;

		return dayTime;
	}
}
