/*
 * Stand-in backend: the watch/health-log data (kShouhuanApi), kept in memory per uid — the
 * watch profile, health plans with their targets, event logs and day stats. The solution
 * catalogue comes from seed.json.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Watch {

	/** The profile the wizard uploads (UserInfo[…]); birthday in epoch seconds. */
	public static final class Profile {
		public long uid;
		public String username = "";
		public String avatar = "";
		public int gender;
		public int weight;
		public int height;
		public long birthday;
	}

	public static final class Plan {
		public long id;
		public long uid;
		public long providerId;
		public long solutionId;
		public long beginTime;
		public long endTime;
		public long createTime;
		public int height;
		public int weight;
		public String bmi = "";
		/** health_action_cat_id (1 food, 2 sport, 3 sleep) → target_count. */
		public final Map<Long, Double> targets = new LinkedHashMap<>();
	}

	/** One UserEventLog row; detail is kept as the app sent it. */
	public static final class Event {
		public long uid;
		public long providerId;
		public long catId;
		public long createTime;
		public String deviceId = "";
		public String detail = "";
	}

	/** One UserStatLog row: the day (start, epoch seconds) and its detail text. */
	public static final class Stat {
		public long uid;
		public long providerId;
		public long createTime;
		public String detail = "";
	}

	public final Map<Long, Profile> profiles = new LinkedHashMap<>();
	public final List<Map<String, Object>> solutions = new ArrayList<>();
	public final List<Plan> plans = new ArrayList<>();
	public final List<Event> events = new ArrayList<>();
	public final List<Stat> stats = new ArrayList<>();

	public Profile profile(long uid) {
		return profiles.computeIfAbsent(uid, k -> {
			Profile p = new Profile();
			p.uid = k;
			return p;
		});
	}

	public Map<String, Object> solution(long id) {
		for (Map<String, Object> s : solutions)
			if (Store.num(s.get("id")) == id)
				return s;
		return null;
	}

	/** The newest plan of the uid (by create time, then id), or null. */
	public Plan latestPlan(long uid, long providerId) {
		Plan latest = null;
		for (Plan p : plans)
			if (p.uid == uid && p.providerId == providerId
					&& (latest == null || p.createTime > latest.createTime
							|| p.createTime == latest.createTime && p.id > latest.id))
				latest = p;
		return latest;
	}

	/** Inserts the event, or replaces the detail of the same uid, provider, category and time. */
	public void putEvent(Event e) {
		for (Event o : events)
			if (o.uid == e.uid && o.providerId == e.providerId && o.catId == e.catId && o.createTime == e.createTime) {
				o.detail = e.detail;
				o.deviceId = e.deviceId;
				return;
			}
		events.add(e);
	}

	/** Inserts the day, or replaces the detail of the same uid, provider and day. */
	public void putStat(Stat s) {
		for (Stat o : stats)
			if (o.uid == s.uid && o.providerId == s.providerId && o.createTime == s.createTime) {
				o.detail = s.detail;
				return;
			}
		stats.add(s);
	}
}
