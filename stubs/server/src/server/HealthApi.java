/*
 * Stand-in backend: the health-log part — the profile the set-up wizard saves on the main host
 * (updateuserinfo), and the watch API (kShouhuanApi): watch profile, solutions, health plans and
 * their targets, event-log and day-stat upload and lists, trends and the weekly report computed
 * from what was uploaded. Every watch request is signed as network/HttpManager.getSignString
 * signs it; a request whose sign does not match changes nothing and gets code 1001.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static server.Api.fail;
import static server.Api.ok;

final class HealthApi {

	private HealthApi() {
	}

	/** The secret appended to the signed text (the app's HttpManager holds the same). */
	private static final String SIGN_KEY = "galriza_shouhuan";
	/** Sent with every request but not signed: the base parameters and the sign itself. */
	private static final Set<String> UNSIGNED = Set.of("device", "android_version", "sign");

	static final long DAY = 24 * 3600;

	static void routes() {
		Server.on(Server.HOST, "/api/updateuserinfo", HealthApi::updateUserInfo);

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

	// ---------------------------------------------------------------- profile

	/**
	 * HttpRequestAPI.update (main host): auth, username, gender, birth, uid, weight, height,
	 * avatar (a file, or "" for none). Only the fields given with a value change.
	 */
	static Object updateUserInfo(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("登录已失效，请重新登录");
		if (!r.p("username").isEmpty())
			u.realname = r.p("username");
		if (r.p("gender").equals("1") || r.p("gender").equals("2"))
			u.gender = Integer.parseInt(r.p("gender"));
		if (!r.p("birth").isEmpty() && !r.p("birth").equals("null"))
			u.birth = r.p("birth");
		if (r.p("weight").matches("[1-9]\\d*"))
			u.weight = Integer.parseInt(r.p("weight"));
		if (r.p("height").matches("[1-9]\\d*"))
			u.height = Integer.parseInt(r.p("height"));
		Req.Part avatar = r.files.get("avatar");
		if (avatar != null && avatar.data.length > 0) {
			String name = avatar.filename.toLowerCase();
			String path = "/upload/avatar/" + u.uid + "_" + Store.now() + (name.endsWith(".png") ? ".png" : ".jpg");
			r.db.uploads.put(path, avatar.data);
			u.avatar = path;
		}
		u.updateTime = Store.now();
		return ok();
	}

	/** uploadUserInfo: UserInfo[username|avatar|uid|gender|weight|height|birthday]. */
	static Object createProfile(Req r) {
		if (n(r, "UserInfo[uid]") <= 0)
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
		if (n(r, "UserInfo[uid]") <= 0)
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
		if (n(r, "HealthPlan[uid]") <= 0)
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

	/** uploadEventLog: UserEventLog[uid|provider_id|health_action_cat_id|create_time|device_id|detail]. */
	static Object createEvent(Req r) {
		if (n(r, "UserEventLog[uid]") <= 0)
			return error(1002, "缺少用户");
		r.db.watch.putEvent(event(r, "UserEventLog"));
		return done(Json.obj());
	}

	/** uploadEventLogList: UserEventLog[i][…] for i = 0…; a row sent again replaces its detail. */
	static Object createEvents(Req r) {
		List<Watch.Event> rows = new ArrayList<>();
		for (int i = 0; r.has("UserEventLog[" + i + "][uid]"); i++) {
			Watch.Event e = event(r, "UserEventLog[" + i + "]");
			if (e.uid <= 0)
				return error(1002, "缺少用户");
			rows.add(e);
		}
		for (Watch.Event e : rows)
			r.db.watch.putEvent(e);
		return done(Json.obj());
	}

	/** getEventLog: UserEventLog[uid|provider_id|create_time] → all events, or the day's. */
	static Object events(Req r) {
		long uid = n(r, "UserEventLog[uid]"), provider = n(r, "UserEventLog[provider_id]");
		boolean byDay = r.has("UserEventLog[create_time]");
		long day = n(r, "UserEventLog[create_time]");
		List<Watch.Event> rows = new ArrayList<>();
		for (Watch.Event e : r.db.watch.events)
			if (e.uid == uid && e.providerId == provider && (!byDay || e.createTime >= day && e.createTime < day + DAY))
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
		if (n(r, "UserStatLog[uid]") <= 0)
			return error(1002, "缺少用户");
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
		long uid = n(r, "UserStatLog[uid]"), provider = n(r, "UserStatLog[provider_id]");
		boolean byDay = r.has("UserStatLog[create_time]");
		long day = n(r, "UserStatLog[create_time]");
		List<Object> data = new ArrayList<>();
		for (Watch.Stat s : r.db.watch.stats)
			if (s.uid == uid && s.providerId == provider && (!byDay || s.createTime >= day && s.createTime < day + DAY))
				data.add(Json.obj("create_time", s.createTime, "detail", s.detail));
		return done(Json.obj("data", data));
	}

	// ---------------------------------------------------------------- trends and the weekly report

	/** One day's totals read from its stat detail (kcal and steps from "kcal:steps"). */
	static final class Day {
		long diet, kcal, steps, sleep;
		boolean found;
	}

	/** The totals of the uid's stat rows in [from, to). */
	@SuppressWarnings("unchecked")
	static Day totals(Store db, long uid, long provider, long from, long to) {
		Day d = new Day();
		for (Watch.Stat s : db.watch.stats) {
			if (s.uid != uid || s.providerId != provider || s.createTime < from || s.createTime >= to)
				continue;
			Map<String, Object> m = (Map<String, Object>) Json.parse(s.detail);
			String[] sport = Store.str(m.get("sport")).split(":");
			d.diet += Store.num(m.get("diet"));
			d.kcal += sport.length == 2 ? Long.parseLong(sport[0]) : 0;
			d.steps += sport.length == 2 ? Long.parseLong(sport[1]) : 0;
			d.sleep += Store.num(m.get("morning_sleep")) + Store.num(m.get("night_sleep"));
			d.found = true;
		}
		return d;
	}

	static Day day(Store db, long uid, long provider, Calendar start) {
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		return totals(db, uid, provider, start.getTimeInMillis() / 1000, end.getTimeInMillis() / 1000);
	}

	private static Calendar dayStart(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The plan's target of a category (1 food kcal, 2 sport kcal, 3 sleep hours), 0 without a plan. */
	private static long target(Store db, long uid, long provider, long cat) {
		Watch.Plan p = db.watch.latestPlan(uid, provider);
		return p == null || !p.targets.containsKey(cat) ? 0 : Math.round(p.targets.get(cat));
	}

	/**
	 * getTrend: Trend[provider_id|uid|date_time (last Sunday)|stat_type] → result {"1": last
	 * week, "2": this week, "3": this month}, each {sport_report, sleep_report, diet_report,
	 * items} as JSON text: the target, total, average over the days with data and the days on
	 * target, and one item per day up to today.
	 */
	static Object trend(Req r) {
		long uid = n(r, "Trend[uid]"), provider = n(r, "Trend[provider_id]");
		Calendar lastWeek = dayStart(n(r, "Trend[date_time]"));
		Calendar thisWeek = (Calendar) lastWeek.clone();
		thisWeek.add(Calendar.DAY_OF_MONTH, 7);
		Calendar month = dayStart(Store.now());
		month.set(Calendar.DAY_OF_MONTH, 1);
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("1", period(r.db, uid, provider, lastWeek, 7));
		result.put("2", period(r.db, uid, provider, thisWeek, 7));
		result.put("3", period(r.db, uid, provider, month, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return done(result);
	}

	private static Map<String, Object> period(Store db, long uid, long provider, Calendar start, int days) {
		long food = target(db, uid, provider, 1), sport = target(db, uid, provider, 2), sleep = target(db, uid, provider, 3);
		long[] total = new long[3], withData = new long[3], onTarget = new long[3];
		List<Object> items = new ArrayList<>();
		Calendar c = (Calendar) start.clone();
		for (int k = 0; k < days && c.getTimeInMillis() / 1000 <= Store.now(); k++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			Day d = day(db, uid, provider, c);
			long[] v = { d.kcal, d.sleep, d.diet };
			for (int j = 0; j < 3; j++) {
				total[j] += v[j];
				withData[j] += v[j] > 0 ? 1 : 0;
			}
			onTarget[0] += sport > 0 && d.kcal >= sport ? 1 : 0;
			onTarget[1] += sleep > 0 && d.sleep >= sleep * 60 ? 1 : 0;
			onTarget[2] += food > 0 && d.diet > 0 && d.diet <= food ? 1 : 0;
			items.add(Json.obj("energy_total", d.kcal, "sleep_total", d.sleep, "total_intake", d.diet,
					"show_time", String.format("%1$tm-%1$td", c)));
		}
		long[] targets = { sport, sleep, food };
		String[] names = { "sport_report", "sleep_report", "diet_report" };
		Map<String, Object> out = new LinkedHashMap<>();
		for (int j = 0; j < 3; j++)
			out.put(names[j], Json.write(Json.obj("target", targets[j], "total", total[j],
					"avg", withData[j] == 0 ? 0 : total[j] / withData[j], "days", onTarget[j])));
		out.put("items", Json.write(items));
		return out;
	}

	/**
	 * getReport: Report[provider_id|uid|date_time (last Sunday)|stat_type] → result [{…}] for
	 * the week from date_time, or code 1 when that week holds no record.
	 */
	@SuppressWarnings("unchecked")
	static Object report(Req r) {
		long uid = n(r, "Report[uid]"), provider = n(r, "Report[provider_id]");
		Calendar start = dayStart(n(r, "Report[date_time]"));
		long from = start.getTimeInMillis() / 1000;
		Calendar next = (Calendar) start.clone();
		next.add(Calendar.DAY_OF_MONTH, 7);
		long to = next.getTimeInMillis() / 1000;

		long food = target(r.db, uid, provider, 1), sport = target(r.db, uid, provider, 2);
		long kcal = 0, maxKcal = 0, steps = 0, sleep = 0, sleepDays = 0, belowSport = 0, overFood = 0;
		boolean any = false;
		Calendar c = (Calendar) start.clone();
		for (int k = 0; k < 7; k++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			Day d = day(r.db, uid, provider, c);
			any |= d.found;
			kcal += d.kcal;
			maxKcal = Math.max(maxKcal, d.kcal);
			steps += d.steps;
			sleep += d.sleep;
			sleepDays += d.sleep > 0 ? 1 : 0;
			// Without a plan a day counts as below target when it has no sport at all.
			belowSport += d.kcal < Math.max(sport, 1) ? 1 : 0;
			overFood += food > 0 && d.diet > food ? 1 : 0;
		}
		double runKm = 0;
		long runMin = 0, walkMin = 0, deep = 0, deepNights = 0;
		long[] meal = new long[3], meals = new long[3];
		for (Watch.Event e : r.db.watch.events) {
			if (e.uid != uid || e.providerId != provider || e.createTime < from || e.createTime >= to)
				continue;
			any = true;
			Map<String, Object> m = (Map<String, Object>) Json.parse(e.detail);
			if (e.catId == 4) {
				runKm += Store.num(m.get("kilometre")) / 1000.0;
				runMin += Store.num(m.get("time_duration"));
			} else if (e.catId == 5) {
				walkMin += Store.num(m.get("time_duration"));
			} else if (e.catId == 3) {
				deep += Store.num(m.get("deep_sleep_time_duration"));
				deepNights++;
			} else if (e.catId == 1) {
				// The meal is told by the time of day: before 10 breakfast, before 15 lunch, then supper.
				Calendar at = Calendar.getInstance();
				at.setTimeInMillis(e.createTime * 1000);
				int which = at.get(Calendar.HOUR_OF_DAY) < 10 ? 0 : at.get(Calendar.HOUR_OF_DAY) < 15 ? 1 : 2;
				meal[which] += Math.round(((Number) m.getOrDefault("energy", 0L)).doubleValue()
						* Double.parseDouble(Store.str(m.getOrDefault("count", "1"))));
				meals[which]++;
			}
		}
		if (!any)
			return error(1, "no data");

		// Rank by the week's sport energy among every user with records that week.
		Set<Long> others = new java.util.HashSet<>();
		for (Watch.Stat s : r.db.watch.stats)
			if (s.uid != uid && s.providerId == provider && s.createTime >= from && s.createTime < to)
				others.add(s.uid);
		int rank = 1;
		for (long other : others)
			if (totals(r.db, other, provider, from, to).kcal > kcal)
				rank++;

		StringBuilder advice = new StringBuilder();
		if (meals[0] + meals[1] + meals[2] == 0)
			advice.append("上周没有饮食记录，坚持记录三餐才能给出饮食建议。");
		else if (overFood > 0)
			advice.append("上周有").append(overFood).append("天摄入超过目标，注意控制总热量，少油少糖。");
		else
			advice.append("上周饮食摄入都在目标以内，请继续保持。");
		if (belowSport > 0)
			advice.append("有").append(belowSport).append("天运动未达标，建议每天坚持运动。");

		return done(Json.arr(Json.obj(
				"sport_rank", "第" + rank + "名",
				"energy_daily", String.valueOf(kcal / 7),
				"energy_total", String.valueOf(kcal),
				"unfinish_days", String.valueOf(belowSport),
				"energy_max_daily", String.valueOf(maxKcal),
				"sport_report", Json.write(Json.obj("total_running", (long) runKm,
						"running_time_duration", runMin + "分钟", "total_steps", steps, "steps_time", walkMin + "分钟")),
				"sleep_report", Json.write(Json.obj(
						"avg_deep_time", hours(deepNights == 0 ? 0 : deep / (double) deepNights),
						"avg_sleep_time", hours(sleepDays == 0 ? 0 : sleep / (double) sleepDays),
						"invalid_days", 7 - sleepDays)),
				"diet_report", Json.write(Json.obj(
						"over_intake", overFood + "天",
						"avg_breakfast_energy", String.valueOf(meals[0] == 0 ? 0 : meal[0] / meals[0]),
						"avg_lunch_energy", String.valueOf(meals[1] == 0 ? 0 : meal[1] / meals[1]),
						"avg_supper_energy", String.valueOf(meals[2] == 0 ? 0 : meal[2] / meals[2]))),
				"food_suggestion", advice.toString())));
	}

	/** Minutes shown as hours with one decimal. */
	private static String hours(double minutes) {
		return String.format("%.1f", minutes / 60);
	}
}
