/*
 * Stand-in backend: the watch API (kShouhuanApi) — the watch profile the set-up wizard saves,
 * solutions, health plans and their targets, event-log and day-stat upload and lists by day, and
 * the weekly report and trends computed from the uploaded event logs (and the meals of today's
 * recipe, FoodApi), measured against the newest plan's targets. Every request is signed as
 * network/HttpManager.getSignString signs it; a request whose sign does not match changes
 * nothing and gets code 1001. (The profile on the main host is CentreApi.update.)
 *
 * Answers {"code":0,"msg":"","result":…}; a non-zero code is an error.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
import java.util.TreeMap;

final class HealthApi {

	private HealthApi() {
	}

	/** The secret appended to the signed text (the app's HttpManager holds the same). */
	private static final String SIGN_KEY = "galriza_shouhuan";
	/** Sent with every request but not signed: the base parameters and the sign itself. */
	private static final Set<String> UNSIGNED = Set.of("device", "android_version", "sign");

	static final long DAY = 24 * 3600;

	static void routes() {
		Server.on(Server.WATCH, "/api/userInfo/create", signed(HealthApi::createProfile));
		Server.on(Server.WATCH, "/api/userInfo/update", signed(HealthApi::updateProfile));
		Server.on(Server.WATCH, "/api/solution/list", signed(HealthApi::solutions));
		Server.on(Server.WATCH, "/api/healthPlan/latest", signed(HealthApi::latestPlan));
		Server.on(Server.WATCH, "/api/healthPlan/create", signed(HealthApi::createPlan));
		Server.on(Server.WATCH, "/api/healthPlanDetail/create", signed(HealthApi::createPlanDetail));
		Server.on(Server.WATCH, "/api/userEventLog/create", signed(HealthApi::createEvent));
		Server.on(Server.WATCH, "/api/userEventLog/batchCreate", signed(HealthApi::createEvents));
		Server.on(Server.WATCH, "/api/userEventLog/list", signed(HealthApi::events));
		Server.on(Server.WATCH, "/api/userStatLog/create", signed(HealthApi::createStat));
		Server.on(Server.WATCH, "/api/userStatLog/list", signed(HealthApi::stats));
		Server.on(Server.WATCH, "/api/trend/get", signed(HealthApi::trend));
		Server.on(Server.WATCH, "/api/report/deep", signed(HealthApi::report));
	}

	// ---------------------------------------------------------------- answers and the sign

	static Map<String, Object> done(Object result) {
		return Json.obj("code", 0, "msg", "", "result", result);
	}

	static Map<String, Object> error(int code, String msg) {
		return Json.obj("code", code, "msg", msg);
	}

	/**
	 * Lower-case hex MD5 of "k1=v1&k2=v2&…&key=SIGN_KEY" over the signed fields in key order,
	 * fields without a value left out.
	 */
	static String sign(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet())
			if (!UNSIGNED.contains(e.getKey()) && !e.getValue().isEmpty())
				text.append(e.getKey()).append('=').append(e.getValue()).append('&');
		text.append("key=").append(SIGN_KEY);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Server.Handler signed(Server.Handler h) {
		return r -> sign(r.params).equals(r.params.get("sign")) ? h.handle(r) : error(1001, "签名错误");
	}

	private static long n(Req r, String name) {
		return Store.num(r.p(name));
	}

	/** The account a uid field names, or null. */
	private static Store.User user(Req r, String name) {
		return r.p(name).matches("\\d+") ? r.db.users.get(Long.parseLong(r.p(name))) : null;
	}

	// ---------------------------------------------------------------- profile

	/** uploadUserInfo: UserInfo[username|avatar|uid|gender|weight|height|birthday]. */
	static Object createProfile(Req r) {
		if (user(r, "UserInfo[uid]") == null)
			return error(1002, "缺少用户");
		Watch.Profile p = r.db.watch.profile(n(r, "UserInfo[uid]"));
		p.username = r.p("UserInfo[username]");
		p.avatar = r.p("UserInfo[avatar]").equals("null") ? "" : r.p("UserInfo[avatar]");
		p.gender = (int) n(r, "UserInfo[gender]");
		p.weight = (int) n(r, "UserInfo[weight]");
		p.height = (int) n(r, "UserInfo[height]");
		p.birthday = n(r, "UserInfo[birthday]");
		return done(Json.obj("uid", p.uid));
	}

	/** updateGender / updateWeight / updateHeight / updateAge / updateNickName: uid plus one field. */
	static Object updateProfile(Req r) {
		if (user(r, "UserInfo[uid]") == null)
			return error(1002, "缺少用户");
		Watch.Profile p = r.db.watch.profile(n(r, "UserInfo[uid]"));
		if (r.has("UserInfo[username]"))
			p.username = r.p("UserInfo[username]");
		if (r.has("UserInfo[gender]"))
			p.gender = (int) n(r, "UserInfo[gender]");
		if (r.has("UserInfo[weight]"))
			p.weight = (int) n(r, "UserInfo[weight]");
		if (r.has("UserInfo[height]"))
			p.height = (int) n(r, "UserInfo[height]");
		if (r.has("UserInfo[birthday]"))
			p.birthday = n(r, "UserInfo[birthday]");
		return done(Json.obj("uid", p.uid));
	}

	// ---------------------------------------------------------------- solutions and plans

	/** getSolution: Solution[provider_id|uid] → data [{id,name,energy_intake,energy_consume,…}]. */
	static Object solutions(Req r) {
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> s : r.db.watch.solutions)
			if (Store.num(s.get("provider_id")) == n(r, "Solution[provider_id]"))
				data.add(s);
		return done(Json.obj("data", data));
	}

	/** getNewHealthPlan: HealthPlan[provider_id|uid] → the newest plan, or code 8. */
	static Object latestPlan(Req r) {
		Watch.Plan p = r.db.watch.latestPlan(n(r, "HealthPlan[uid]"), n(r, "HealthPlan[provider_id]"));
		if (p == null)
			return error(8, "no plan");
		List<Object> detail = new ArrayList<>();
		for (Map.Entry<Long, Double> t : p.targets.entrySet())
			detail.add(Json.obj("health_action_cat_id", t.getKey(), "target_count", t.getValue()));
		return done(Json.obj("data", Json.arr(Json.obj(
				"id", p.id,
				"uid", p.uid,
				"provider_id", p.providerId,
				"solution_id", p.solutionId,
				"begin_time", p.beginTime,
				"end_time", p.endTime,
				"create_time", p.createTime,
				"height", p.height,
				"weight", p.weight,
				"bmi", p.bmi,
				"detail", Json.write(detail)))));
	}

	/**
	 * healthPlanCreate: HealthPlan[provider_id|uid|solution_id|begin_time|end_time] → data
	 * [{id}]. The body measures are the watch profile's at that moment.
	 */
	static Object createPlan(Req r) {
		if (user(r, "HealthPlan[uid]") == null)
			return error(1002, "缺少用户");
		if (r.db.watch.solution(n(r, "HealthPlan[solution_id]")) == null)
			return error(2, "方案不存在");
		if (n(r, "HealthPlan[end_time]") <= n(r, "HealthPlan[begin_time]"))
			return error(4, "计划时间错误");
		Watch.Plan p = new Watch.Plan();
		p.id = r.db.nextId();
		p.uid = n(r, "HealthPlan[uid]");
		p.providerId = n(r, "HealthPlan[provider_id]");
		p.solutionId = n(r, "HealthPlan[solution_id]");
		p.beginTime = n(r, "HealthPlan[begin_time]");
		p.endTime = n(r, "HealthPlan[end_time]");
		p.createTime = Store.now();
		Watch.Profile body = r.db.watch.profiles.get(p.uid);
		if (body != null && body.height > 0) {
			p.height = body.height;
			p.weight = body.weight;
			p.bmi = String.format("%.1f", body.weight / (body.height / 100.0 * body.height / 100.0));
		}
		r.db.watch.plans.add(p);
		return done(Json.obj("data", Json.arr(Json.obj("id", p.id))));
	}

	/**
	 * healthPlanDetailCreate: HealthPlanDetail[i][provider_id|uid|health_action_cat_id|
	 * health_plan_id|target_count] → the plan's targets replaced by these.
	 */
	static Object createPlanDetail(Req r) {
		Map<Watch.Plan, Map<Long, Double>> targets = new LinkedHashMap<>();
		for (int i = 0; r.has("HealthPlanDetail[" + i + "][health_plan_id]"); i++) {
			String row = "HealthPlanDetail[" + i + "]";
			Watch.Plan plan = null;
			for (Watch.Plan p : r.db.watch.plans)
				if (p.id == n(r, row + "[health_plan_id]") && p.uid == n(r, row + "[uid]"))
					plan = p;
			if (plan == null)
				return error(3, "计划不存在");
			targets.computeIfAbsent(plan, k -> new LinkedHashMap<>()).put(n(r, row + "[health_action_cat_id]"),
					Double.parseDouble(r.p(row + "[target_count]")));
		}
		for (Map.Entry<Watch.Plan, Map<Long, Double>> t : targets.entrySet()) {
			t.getKey().targets.clear();
			t.getKey().targets.putAll(t.getValue());
		}
		return done(Json.obj());
	}

	// ---------------------------------------------------------------- event logs and day stats

	private static Watch.Event event(Req r, String row) {
		Watch.Event e = new Watch.Event();
		e.uid = n(r, row + "[uid]");
		e.providerId = n(r, row + "[provider_id]");
		e.catId = n(r, row + "[health_action_cat_id]");
		e.createTime = n(r, row + "[create_time]");
		e.deviceId = r.p(row + "[device_id]");
		e.detail = r.p(row + "[detail]");
		return e;
	}

	/** Why an uploaded row is refused, or null: a user of this server, numbers where numbers go, a JSON object as detail. */
	private static String invalid(Req r, String row, String... numbers) {
		if (user(r, row + "[uid]") == null)
			return "缺少用户";
		for (String field : numbers)
			if (!r.p(row + "[" + field + "]").matches("\\d+"))
				return "bad " + field;
		if (!(parse(r.p(row + "[detail]")) instanceof Map))
			return "bad detail";
		return null;
	}

	/** uploadEventLog: UserEventLog[uid|provider_id|health_action_cat_id|create_time|device_id|detail]. */
	static Object createEvent(Req r) {
		String why = invalid(r, "UserEventLog", "provider_id", "health_action_cat_id", "create_time");
		if (why != null)
			return error(2, why);
		r.db.watch.putEvent(event(r, "UserEventLog"));
		return done(Json.obj());
	}

	/** uploadEventLogList: UserEventLog[i][…] for i = 0…; a row sent again replaces its detail. */
	static Object createEvents(Req r) {
		if (!r.has("UserEventLog[0][uid]"))
			return error(2, "no event logs");
		List<Watch.Event> rows = new ArrayList<>();
		for (int i = 0; r.has("UserEventLog[" + i + "][uid]"); i++) {
			String why = invalid(r, "UserEventLog[" + i + "]", "provider_id", "health_action_cat_id", "create_time");
			if (why != null)
				return error(2, why + " (" + i + ")");
			rows.add(event(r, "UserEventLog[" + i + "]"));
		}
		for (Watch.Event e : rows)
			r.db.watch.putEvent(e);
		return done(Json.obj());
	}

	/** getEventLog: UserEventLog[uid|provider_id|create_time] → all events, or the day's, oldest first. */
	static Object events(Req r) {
		if (user(r, "UserEventLog[uid]") == null)
			return error(1002, "缺少用户");
		boolean byDay = r.has("UserEventLog[create_time]");
		if (byDay && !r.p("UserEventLog[create_time]").matches("\\d+"))
			return error(2, "bad create_time");
		long day = n(r, "UserEventLog[create_time]");
		List<Watch.Event> rows = new ArrayList<>();
		for (Watch.Event e : events(r.db, n(r, "UserEventLog[uid]"), n(r, "UserEventLog[provider_id]")))
			if (!byDay || in(e.createTime, day, day + DAY))
				rows.add(e);
		rows.sort((a, b) -> Long.compare(a.createTime, b.createTime));
		List<Object> data = new ArrayList<>();
		for (Watch.Event e : rows)
			data.add(Json.obj("create_time", e.createTime, "health_action_cat_id", e.catId,
					"provider_id", e.providerId, "device_id", e.deviceId, "detail", e.detail));
		return done(Json.obj("data", data));
	}

	/** uploadStatLog: UserStatLog[uid|provider_id|create_time|detail]; one row per day. */
	static Object createStat(Req r) {
		String why = invalid(r, "UserStatLog", "provider_id", "create_time");
		if (why != null)
			return error(2, why);
		Watch.Stat s = new Watch.Stat();
		s.uid = n(r, "UserStatLog[uid]");
		s.providerId = n(r, "UserStatLog[provider_id]");
		s.createTime = n(r, "UserStatLog[create_time]");
		s.detail = r.p("UserStatLog[detail]");
		r.db.watch.putStat(s);
		return done(Json.obj());
	}

	/** getStatLog: UserStatLog[uid|provider_id|create_time] → all days, or that day. */
	static Object stats(Req r) {
		if (user(r, "UserStatLog[uid]") == null)
			return error(1002, "缺少用户");
		long uid = n(r, "UserStatLog[uid]"), provider = n(r, "UserStatLog[provider_id]");
		boolean byDay = r.has("UserStatLog[create_time]");
		if (byDay && !r.p("UserStatLog[create_time]").matches("\\d+"))
			return error(2, "bad create_time");
		long day = n(r, "UserStatLog[create_time]");
		List<Object> data = new ArrayList<>();
		for (Watch.Stat s : r.db.watch.stats)
			if (s.uid == uid && s.providerId == provider && (!byDay || in(s.createTime, day, day + DAY)))
				data.add(Json.obj("create_time", s.createTime, "detail", s.detail));
		return done(Json.obj("data", data));
	}

	// ---------------------------------------------------------------- weekly report

	/** Sport categories (EvenLogAdapter): 2, 4 running, 5 walking, 12–19 the sports typed in. */
	static boolean isSport(long cat) {
		return cat == 2 || cat == 4 || cat == 5 || (cat >= 12 && cat <= 19);
	}

	/**
	 * getReport: Report[uid|provider_id|date_time|stat_type], date_time = the Sunday (00:00) the
	 * week starts on → result [{sport_rank, energy_daily, energy_total, unfinish_days,
	 * energy_max_daily, sport_report, sleep_report, diet_report, food_suggestion}], the three
	 * reports as JSON text; code 1 when the week holds no record.
	 */
	static Object report(Req r) {
		if (user(r, "Report[uid]") == null)
			return error(1002, "缺少用户");
		if (!r.p("Report[date_time]").matches("\\d+"))
			return error(2, "bad date_time");
		long uid = n(r, "Report[uid]"), provider = n(r, "Report[provider_id]");
		long from = n(r, "Report[date_time]");
		long to = from + 7 * DAY;
		List<Day> days = days(r.db, uid, provider, from, to);
		List<Map<String, Object>> meals = new ArrayList<>();
		for (Map<String, Object> m : r.db.foodRecords)
			if ((long) m.get("uid") == uid && in((long) m.get("time"), from, to))
				meals.add(m);
		boolean any = !meals.isEmpty();
		for (Day d : days)
			any |= d.records > 0;
		if (!any)
			return error(1, "no data");

		double[] target = targets(r.db, uid, provider);
		int elapsed = elapsed(days);
		int total = 0, max = 0, unfinished = 0, steps = 0, runMin = 0, walkMin = 0, sleepDays = 0, deep = 0, sleep = 0,
				dietDays = 0, over = 0, intake = 0;
		double runMetres = 0;
		for (Day d : days) {
			total += d.sport;
			max = Math.max(max, d.sport);
			steps += d.steps;
			runMetres += d.runMetres;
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
		// the watch counts a run's "kilometre" in metres (SportTreatment); the report shows km
		Map<String, Object> sport = Json.obj("total_running", (int) (runMetres / 1000), "running_time_duration", runMin + "分钟",
				"total_steps", steps, "steps_time", walkMin + "分钟");
		Map<String, Object> sleepReport = Json.obj("avg_deep_time", hours(deep, sleepDays), "avg_sleep_time",
				hours(sleep, sleepDays), "invalid_days", elapsed - sleepDays);
		Map<String, Object> diet = Json.obj("over_intake", String.valueOf(over),
				"avg_breakfast_energy", mealAverage(meals, "breakfast"), "avg_lunch_energy", mealAverage(meals, "lunch"),
				"avg_supper_energy", mealAverage(meals, "dinner"));
		return done(Json.arr(Json.obj(
				"sport_rank", "第" + rank(r.db, uid, provider, from, to, total) + "名",
				"energy_daily", String.valueOf(Math.round((double) total / elapsed)),
				"energy_total", String.valueOf(total),
				"unfinish_days", String.valueOf(unfinished),
				"energy_max_daily", String.valueOf(max),
				"sport_report", Json.write(sport),
				"sleep_report", Json.write(sleepReport),
				"diet_report", Json.write(diet),
				"food_suggestion", suggestion(dietDays, over, intake, target[0]))));
	}

	/** 1 + the number of users whose sport energy in the same week is higher. */
	private static int rank(Store db, long uid, long provider, long from, long to, int mine) {
		Set<Long> others = new HashSet<>();
		for (Watch.Event e : db.watch.events)
			if (e.uid != uid)
				others.add(e.uid);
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
	 * getTrend: Trend[uid|provider_id|date_time|stat_type], date_time = the Sunday this week
	 * starts on → result {"1": last week, "2": this week, "3": this month}, each with
	 * sport_report, sleep_report, diet_report ({target, total, avg, days} as JSON text) and items
	 * (JSON text of [{energy_total, sleep_total (hours), total_intake, show_time "MM-dd"}], a day each).
	 */
	static Object trend(Req r) {
		if (user(r, "Trend[uid]") == null)
			return error(1002, "缺少用户");
		if (!r.p("Trend[date_time]").matches("\\d+"))
			return error(2, "bad date_time");
		long uid = n(r, "Trend[uid]"), provider = n(r, "Trend[provider_id]");
		long week = n(r, "Trend[date_time]");
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(dayStart(Store.now()) * 1000);
		month.set(Calendar.DAY_OF_MONTH, 1);
		long monthStart = month.getTimeInMillis() / 1000;
		month.add(Calendar.MONTH, 1);
		long monthEnd = month.getTimeInMillis() / 1000;

		double[] target = targets(r.db, uid, provider);
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("1", period(days(r.db, uid, provider, week - 7 * DAY, week), target));
		result.put("2", period(days(r.db, uid, provider, week, week + 7 * DAY), target));
		result.put("3", period(days(r.db, uid, provider, monthStart, monthEnd), target));
		return done(result);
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
		double runMetres;
		boolean slept;
	}

	/** The days from..to (day starts, local time), each with the sums of its event logs. */
	@SuppressWarnings("unchecked")
	static List<Day> days(Store db, long uid, long provider, long from, long to) {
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
		for (Watch.Event e : events(db, uid, provider)) {
			Day d = byStart.get(dayStart(e.createTime));
			if (d == null || !in(e.createTime, from, to))
				continue;
			Map<String, Object> detail = (Map<String, Object>) parse(e.detail);
			d.records++;
			if (isSport(e.catId)) {
				d.sport += (int) number(detail, "energy_consume");
				d.steps += (int) number(detail, "step_count");
				if (e.catId == 4) {
					d.runMetres += number(detail, "kilometre");
					d.runMin += (int) number(detail, "time_duration");
				} else if (e.catId == 5) {
					d.walkMin += (int) number(detail, "time_duration");
				}
			} else if (e.catId == 3) {
				d.slept = true;
				d.deep += (int) number(detail, "deep_sleep_time_duration");
				d.shallow += (int) number(detail, "shallow_sleep_time_duration");
			} else if (e.catId == 1) {
				// the app's rule (EventLogView.getDietIndicators): one portion's energy × count
				d.intake += (int) (number(detail, "energy") * number(detail, "count"));
			}
		}
		return days;
	}

	/** The user's event logs of a provider. */
	static List<Watch.Event> events(Store db, long uid, long provider) {
		List<Watch.Event> rows = new ArrayList<>();
		for (Watch.Event e : db.watch.events)
			if (e.uid == uid && e.providerId == provider)
				rows.add(e);
		return rows;
	}

	/**
	 * The user's daily targets {food kcal, sport kcal, sleep hours}: those of the newest health
	 * plan (health_action_cat_id 1, 2, 3), else the defaults the app shows without a plan
	 * (MainFragment.getTargetValue).
	 */
	static double[] targets(Store db, long uid, long provider) {
		Watch.Plan p = db.watch.latestPlan(uid, provider);
		Map<Long, Double> t = p == null ? Map.of() : p.targets;
		return new double[] { t.getOrDefault(1L, 1921.0), t.getOrDefault(2L, 577.0), t.getOrDefault(3L, 7.0) };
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
}
