/*
 * Stand-in backend: the watch API's health logs — event logs and day stats the app uploads and
 * downloads by day, and the weekly report and trends computed from them.
 *
 * Answers {"code":0,"result":…}; a non-zero code is an error the app leaves alone.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HealthLogApi {

	private HealthLogApi() {
	}

	static final long DAY = 86400;

	/** Sport categories (EvenLogAdapter): 2, 4 running, 5 walking, 12–19 the sports typed in. */
	static boolean isSport(int cat) {
		return cat == 2 || cat == 4 || cat == 5 || (cat >= 12 && cat <= 19);
	}

	// ---------------------------------------------------------------- event logs

	/** HttpRequestAPI.uploadEventLog: UserEventLog[uid|provider_id|health_action_cat_id|create_time|detail|device_id]. */
	static Object eventCreate(Req r) {
		String error = putEvent(r, "UserEventLog");
		return error == null ? ok(Json.obj()) : fail(2, error);
	}

	/** HttpRequestAPI.uploadEventLogList: the same fields as UserEventLog[i][…], i = 0, 1, … */
	static Object eventBatch(Req r) {
		if (!r.has("UserEventLog[0][uid]"))
			return fail(2, "no event logs");
		for (int i = 0; r.has("UserEventLog[" + i + "][uid]"); i++) {
			String error = putEvent(r, "UserEventLog[" + i + "]");
			if (error != null)
				return fail(2, error + " (" + i + ")");
		}
		return ok(Json.obj());
	}

	/**
	 * Stores one event; the same (uid, provider, category, create_time) sent again replaces its
	 * detail, so a resent row is not counted twice.
	 */
	private static String putEvent(Req r, String prefix) {
		Store.User u = user(r, r.p(prefix + "[uid]"));
		if (u == null)
			return "no such user";
		if (!r.p(prefix + "[health_action_cat_id]").matches("\\d+") || !r.p(prefix + "[create_time]").matches("\\d+"))
			return "bad health_action_cat_id or create_time";
		String detail = r.p(prefix + "[detail]");
		if (!(parse(detail) instanceof Map))
			return "bad detail";
		int cat = Integer.parseInt(r.p(prefix + "[health_action_cat_id]"));
		long time = Long.parseLong(r.p(prefix + "[create_time]"));
		String provider = r.p(prefix + "[provider_id]");
		Map<String, Object> row = null;
		for (Map<String, Object> e : r.db.eventLogs)
			if ((long) e.get("uid") == u.uid && e.get("provider_id").equals(provider)
					&& (int) e.get("health_action_cat_id") == cat && (long) e.get("create_time") == time)
				row = e;
		if (row == null) {
			row = Json.obj("uid", u.uid, "provider_id", provider, "health_action_cat_id", cat, "create_time", time);
			r.db.eventLogs.add(row);
		}
		row.put("device_id", r.p(prefix + "[device_id]"));
		row.put("detail", detail);
		return null;
	}

	/**
	 * HttpRequestAPI.getEventLog: UserEventLog[uid|provider_id], optional [create_time] (a day
	 * start) → result.data [{create_time, health_action_cat_id, provider_id, detail}] of that day
	 * (or all), oldest first.
	 */
	static Object eventList(Req r) {
		Store.User u = user(r, r.p("UserEventLog[uid]"));
		if (u == null)
			return fail(3, "no such user");
		String day = r.p("UserEventLog[create_time]");
		if (!day.isEmpty() && !day.matches("\\d+"))
			return fail(2, "bad create_time");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> e : events(r.db, u.uid, r.p("UserEventLog[provider_id]")))
			if (day.isEmpty() || in((long) e.get("create_time"), Long.parseLong(day), Long.parseLong(day) + DAY))
				rows.add(e);
		rows.sort((a, b) -> Long.compare((long) a.get("create_time"), (long) b.get("create_time")));
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> e : rows)
			data.add(Json.obj("create_time", e.get("create_time"), "health_action_cat_id", e.get("health_action_cat_id"),
					"provider_id", Integer.parseInt(e.get("provider_id").toString()), "detail", e.get("detail")));
		return ok(Json.obj("data", data));
	}

	// ---------------------------------------------------------------- day stats

	/**
	 * HttpRequestAPI.uploadStatLog: UserStatLog[uid|provider_id|create_time] and [detail] (the
	 * day's fields as JSON text) → kept per (uid, provider, day), replacing an earlier upload.
	 */
	static Object statCreate(Req r) {
		Store.User u = user(r, r.p("UserStatLog[uid]"));
		if (u == null)
			return fail(3, "no such user");
		String day = r.p("UserStatLog[create_time]");
		if (!day.matches("\\d+"))
			return fail(2, "bad create_time");
		Object detail = parse(r.p("UserStatLog[detail]"));
		if (!(detail instanceof Map))
			return fail(2, "bad detail");
		r.db.statLogs.put(u.uid + " " + r.p("UserStatLog[provider_id]") + " " + day,
				Json.obj("create_time", Long.parseLong(day), "detail", r.p("UserStatLog[detail]")));
		return ok(Json.obj());
	}

	/** HttpRequestAPI.getStatLog: UserStatLog[uid|provider_id], optional [create_time] → result.data [{create_time, detail}]. */
	static Object statList(Req r) {
		Store.User u = user(r, r.p("UserStatLog[uid]"));
		if (u == null)
			return fail(3, "no such user");
		String prefix = u.uid + " " + r.p("UserStatLog[provider_id]") + " ";
		String day = r.p("UserStatLog[create_time]");
		List<Object> data = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> s : r.db.statLogs.entrySet())
			if (s.getKey().startsWith(prefix) && (day.isEmpty() || s.getKey().equals(prefix + day)))
				data.add(s.getValue());
		return ok(Json.obj("data", data));
	}

	// ---------------------------------------------------------------- weekly report

	/**
	 * HttpRequestAPI.getReport: Report[uid|provider_id|date_time|stat_type], date_time = the
	 * Sunday (00:00) the week starts on → result [{sport_rank, energy_daily, energy_total,
	 * unfinish_days, energy_max_daily, sport_report, sleep_report, diet_report, food_suggestion}],
	 * the three reports as JSON text; code 1 when the week holds no record.
	 */
	static Object report(Req r) {
		Store.User u = user(r, r.p("Report[uid]"));
		if (u == null)
			return fail(3, "no such user");
		if (!r.p("Report[date_time]").matches("\\d+"))
			return fail(2, "bad date_time");
		String provider = r.p("Report[provider_id]");
		long from = Long.parseLong(r.p("Report[date_time]"));
		long to = from + 7 * DAY;
		List<Day> days = days(r.db, u.uid, provider, from, to);
		List<Map<String, Object>> meals = new ArrayList<>();
		for (Map<String, Object> m : r.db.foodRecords)
			if ((long) m.get("uid") == u.uid && in((long) m.get("time"), from, to))
				meals.add(m);
		boolean any = !meals.isEmpty();
		for (Day d : days)
			any |= d.records > 0;
		if (!any)
			return fail(1, "no data");

		double[] target = targets(r.db, u.uid);
		int elapsed = elapsed(days);
		int total = 0, max = 0, unfinished = 0, steps = 0, runMin = 0, walkMin = 0, sleepDays = 0, deep = 0, sleep = 0,
				dietDays = 0, over = 0, intake = 0;
		double runKm = 0;
		for (Day d : days) {
			total += d.sport;
			max = Math.max(max, d.sport);
			steps += d.steps;
			runKm += d.runKm;
			runMin += d.runMin;
			walkMin += d.walkMin;
			if (d.start <= Store.now() && d.sport < target[1])
				unfinished++;
			if (d.slept) {
				sleepDays++;
				deep += d.deep;
				sleep += d.deep + d.shallow;
			}
			if (d.intake > 0) {
				dietDays++;
				intake += d.intake;
				if (d.intake > target[0])
					over++;
			}
		}
		Map<String, Object> sport = Json.obj("total_running", (int) runKm, "running_time_duration", runMin + "分钟",
				"total_steps", steps, "steps_time", walkMin + "分钟");
		Map<String, Object> sleepReport = Json.obj("avg_deep_time", hours(deep, sleepDays), "avg_sleep_time",
				hours(sleep, sleepDays), "invalid_days", elapsed - sleepDays);
		Map<String, Object> diet = Json.obj("over_intake", String.valueOf(over),
				"avg_breakfast_energy", mealAverage(meals, "breakfast"), "avg_lunch_energy", mealAverage(meals, "lunch"),
				"avg_supper_energy", mealAverage(meals, "dinner"));
		Map<String, Object> result = Json.obj(
				"sport_rank", "第" + rank(r.db, u.uid, provider, from, to, total) + "名",
				"energy_daily", String.valueOf(Math.round((double) total / elapsed)),
				"energy_total", String.valueOf(total),
				"unfinish_days", String.valueOf(unfinished),
				"energy_max_daily", String.valueOf(max),
				"sport_report", Json.write(sport),
				"sleep_report", Json.write(sleepReport),
				"diet_report", Json.write(diet),
				"food_suggestion", suggestion(dietDays, over, intake, target[0]));
		return ok(Json.arr(result));
	}

	/** 1 + the number of users whose sport energy in the same week is higher. */
	private static int rank(Store db, long uid, String provider, long from, long to, int mine) {
		Set<Long> others = new HashSet<>();
		for (Map<String, Object> e : db.eventLogs)
			if ((long) e.get("uid") != uid)
				others.add((long) e.get("uid"));
		int rank = 1;
		for (long other : others) {
			int sum = 0;
			for (Day d : days(db, other, provider, from, to))
				sum += d.sport;
			if (sum > mine)
				rank++;
		}
		return rank;
	}

	/** Average kcal of one meal over the days it was eaten, "0" when never. */
	private static String mealAverage(List<Map<String, Object>> meals, String period) {
		double sum = 0;
		Set<Long> days = new HashSet<>();
		for (Map<String, Object> m : meals)
			if (m.get("period").equals(period)) {
				sum += (double) m.get("energy");
				days.add(dayStart((long) m.get("time")));
			}
		return String.valueOf(days.isEmpty() ? 0 : Math.round(sum / days.size()));
	}

	private static String suggestion(int dietDays, int over, int intake, double target) {
		if (dietDays == 0)
			return "本周没有饮食记录，请坚持记录每一餐。";
		if (over > 0)
			return "本周有" + over + "天摄入超过目标" + Math.round(target) + "大卡，请适当减少主食和油脂。";
		long avg = Math.round((double) intake / dietDays);
		if (avg < target * 0.8)
			return "本周日均摄入" + avg + "大卡，低于目标" + Math.round(target) + "大卡，注意营养均衡。";
		return "本周日均摄入" + avg + "大卡，饮食控制良好，请继续保持。";
	}

	// ---------------------------------------------------------------- trends

	/**
	 * HttpRequestAPI.getTrend: Trend[uid|provider_id|date_time|stat_type], date_time = the Sunday
	 * this week starts on → result {"1": last week, "2": this week, "3": this month}, each with
	 * sport_report, sleep_report, diet_report ({target, total, avg, days} as JSON text) and items
	 * (JSON text of [{energy_total, sleep_total (hours), total_intake, show_time "MM-dd"}], a day each).
	 */
	static Object trend(Req r) {
		Store.User u = user(r, r.p("Trend[uid]"));
		if (u == null)
			return fail(3, "no such user");
		if (!r.p("Trend[date_time]").matches("\\d+"))
			return fail(2, "bad date_time");
		long week = Long.parseLong(r.p("Trend[date_time]"));
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(dayStart(Store.now()) * 1000);
		month.set(Calendar.DAY_OF_MONTH, 1);
		long monthStart = month.getTimeInMillis() / 1000;
		month.add(Calendar.MONTH, 1);
		long monthEnd = month.getTimeInMillis() / 1000;

		double[] target = targets(r.db, u.uid);
		String provider = r.p("Trend[provider_id]");
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("1", period(days(r.db, u.uid, provider, week - 7 * DAY, week), target));
		result.put("2", period(days(r.db, u.uid, provider, week, week + 7 * DAY), target));
		result.put("3", period(days(r.db, u.uid, provider, monthStart, monthEnd), target));
		return ok(result);
	}

	private static Map<String, Object> period(List<Day> days, double[] target) {
		int sport = 0, sportDays = 0, sleep = 0, sleepDays = 0, sleepOk = 0, intake = 0, dietDays = 0, dietOk = 0;
		List<Object> items = new ArrayList<>();
		SimpleDateFormat show = new SimpleDateFormat("MM-dd");
		for (Day d : days) {
			sport += d.sport;
			if (d.sport >= target[1])
				sportDays++;
			if (d.slept) {
				sleep += d.deep + d.shallow;
				sleepDays++;
				if (d.deep + d.shallow >= target[2] * 60)
					sleepOk++;
			}
			if (d.intake > 0) {
				intake += d.intake;
				dietDays++;
				if (d.intake <= target[0])
					dietOk++;
			}
			items.add(Json.obj("energy_total", d.sport, "sleep_total", Math.round((d.deep + d.shallow) / 6.0) / 10.0,
					"total_intake", d.intake, "show_time", show.format(new Date(d.start * 1000))));
		}
		return Json.obj(
				"sport_report", Json.write(Json.obj("target", Math.round(target[1]), "total", sport,
						"avg", Math.round((double) sport / elapsed(days)), "days", sportDays)),
				"sleep_report", Json.write(Json.obj("target", Math.round(target[2]), "total", sleep,
						"avg", sleepDays == 0 ? 0 : Math.round((double) sleep / sleepDays), "days", sleepOk)),
				"diet_report", Json.write(Json.obj("target", Math.round(target[0]), "total", intake,
						"avg", dietDays == 0 ? 0 : Math.round((double) intake / dietDays), "days", dietOk)),
				"items", Json.write(items));
	}

	// ---------------------------------------------------------------- days

	/** One calendar day of a user's logs. */
	static final class Day {
		long start;
		int records, sport, steps, runMin, walkMin, deep, shallow, intake;
		double runKm;
		boolean slept;
	}

	/** The days from..to (day starts, local time), each with the sums of its event logs. */
	@SuppressWarnings("unchecked")
	static List<Day> days(Store db, long uid, String provider, long from, long to) {
		List<Day> days = new ArrayList<>();
		Map<Long, Day> byStart = new HashMap<>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart(from) * 1000);
		while (c.getTimeInMillis() / 1000 < to) {
			Day d = new Day();
			d.start = c.getTimeInMillis() / 1000;
			days.add(d);
			byStart.put(d.start, d);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		for (Map<String, Object> e : events(db, uid, provider)) {
			Day d = byStart.get(dayStart((long) e.get("create_time")));
			if (d == null || !in((long) e.get("create_time"), from, to))
				continue;
			Map<String, Object> detail = (Map<String, Object>) parse((String) e.get("detail"));
			int cat = (int) e.get("health_action_cat_id");
			d.records++;
			if (isSport(cat)) {
				d.sport += (int) number(detail, "energy_consume");
				d.steps += (int) number(detail, "step_count");
				if (cat == 4) {
					d.runKm += number(detail, "kilometre");
					d.runMin += (int) number(detail, "time_duration");
				} else if (cat == 5) {
					d.walkMin += (int) number(detail, "time_duration");
				}
			} else if (cat == 3) {
				d.slept = true;
				d.deep += (int) number(detail, "deep_sleep_time_duration");
				d.shallow += (int) number(detail, "shallow_sleep_time_duration");
			} else if (cat == 1) {
				// the app's rule (EventLogView.getDietIndicators): one portion's energy × count
				d.intake += (int) (number(detail, "energy") * number(detail, "count"));
			}
		}
		return days;
	}

	/** The user's event logs of a provider. */
	static List<Map<String, Object>> events(Store db, long uid, String provider) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> e : db.eventLogs)
			if ((long) e.get("uid") == uid && e.get("provider_id").equals(provider))
				rows.add(e);
		return rows;
	}

	/**
	 * The user's daily targets {food kcal, sport kcal, sleep hours}: the defaults the app shows
	 * without a health plan (MainFragment.getTargetValue).
	 */
	static double[] targets(Store db, long uid) {
		return new double[] { 1921, 577, 7 };
	}

	/** Days of the list that have begun, at least 1. */
	private static int elapsed(List<Day> days) {
		int n = 0;
		for (Day d : days)
			if (d.start <= Store.now())
				n++;
		return Math.max(n, 1);
	}

	/** Minutes over days as hours with one decimal, "0" for no day. */
	private static String hours(int minutes, int days) {
		return days == 0 ? "0" : String.valueOf(Math.round(minutes / 6.0 / days) / 10.0);
	}

	static long dayStart(long sec) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(sec * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	private static boolean in(long t, long from, long to) {
		return t >= from && t < to;
	}

	private static double number(Map<String, Object> detail, String key) {
		Object v = detail.get(key);
		if (v == null)
			return 0;
		try {
			return Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Object parse(String text) {
		try {
			return Json.parse(text);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Store.User user(Req r, String uid) {
		return uid.matches("\\d+") ? r.db.users.get(Long.parseLong(uid)) : null;
	}

	private static Map<String, Object> ok(Object result) {
		return Json.obj("code", 0, "result", result);
	}

	private static Map<String, Object> fail(int code, String msg) {
		return Json.obj("code", code, "msg", msg);
	}
}
