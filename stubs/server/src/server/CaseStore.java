/*
 * Stand-in backend: the chronic-disease data, kept in memory — the disease catalogue (seed.json
 * "ncds"), the users' cases, readings, symptom scores, the doctors' advice, ratings and the
 * self-diagnosis records.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CaseStore {

	/** A disease of the catalogue: its readings (in the order the app fills them) and the questions of its symptom score. */
	public static final class Ncd {
		public String id = "";
		public String name = "";
		/** Reading name → the insertQuota field that carries it. */
		public final Map<String, String> quotas = new LinkedHashMap<>();
		public final List<String> questions = new ArrayList<>();
	}

	/** A user's case of one disease, made on the case-edit page or by paying the disease's pack. */
	public static final class Case {
		public long id;
		public long uid;
		public String ncdId = "";
		public String years = "";
		public long createTime;
		/** The management plan bought for it: validity in epoch seconds (0 = none), reward total (the pack's) and got so far. */
		public long planStart, planEnd;
		public String planTotal = "0", planAmount = "0";
	}

	/** One insertQuota: reading name → value. */
	public static final class Reading {
		public long uid;
		public String ncdId = "";
		public final Map<String, String> values = new LinkedHashMap<>();
		public long time;
	}

	/** One symptom score of the score page: level out of levelNums (higher is worse). */
	public static final class Score {
		public long uid;
		public String ncdId = "";
		public int level, levelNums;
		public long time;
	}

	/** A doctor's advice on a case, with an optional referral and consultation proposal. */
	public static final class Advice {
		public long id;
		public long uid;
		public long doctorUid;
		public String ncdId = "";
		public String proposal = "";
		public String department = "", advanceCheck = "", applyNotes = "";
		/** The consultation proposed with it (0 = none) and its state: "proposed" or "refused". */
		public long consultationId;
		public String consultation = "";
		/** The message that told the user of it. */
		public long messageId;
		public boolean read;
		public long time;
	}

	/** A rating of a service: type "3" advice, "0" consultation, "1" doctor task (an ask). */
	public static final class Rating {
		public long uid;
		public String type = "";
		public String referId = "";
		public int stars, specStars;
		public String comment = "", price = "", specComment = "", specPrice = "";
		public long time;
	}

	/** A self-diagnosis record, made on a symptom's diagnosis page. */
	public static final class Ask {
		public long id;
		public long uid;
		public String symptomId = "";
		public String title = "";
		public String content = "";
		/** Read once the user opened its record page. */
		public boolean read;
		public boolean deleted;
		public long time;
	}

	public final Map<String, Ncd> ncds = new LinkedHashMap<>();
	public final List<Case> cases = new ArrayList<>();
	public final List<Reading> readings = new ArrayList<>();
	public final List<Score> scores = new ArrayList<>();
	public final List<Advice> advices = new ArrayList<>();
	public final List<Rating> ratings = new ArrayList<>();
	public final List<Ask> asks = new ArrayList<>();

	@SuppressWarnings("unchecked")
	void load(Map<String, Object> seed) {
		Object list = seed.get("ncds");
		if (list == null)
			return;
		for (Object o : (List<Object>) list) {
			Map<String, Object> m = (Map<String, Object>) o;
			Ncd n = new Ncd();
			n.id = Store.str(m.get("id"));
			n.name = Store.str(m.get("name"));
			Map<String, Object> q = (Map<String, Object>) m.get("quotas");
			if (q != null)
				for (Map.Entry<String, Object> e : q.entrySet())
					n.quotas.put(e.getKey(), Store.str(e.getValue()));
			for (Object s : (List<Object>) m.getOrDefault("questions", new ArrayList<>()))
				n.questions.add(Store.str(s));
			ncds.put(n.id, n);
		}
	}

	public Case caseOf(long uid, String ncdId) {
		for (Case c : cases)
			if (c.uid == uid && c.ncdId.equals(ncdId))
				return c;
		return null;
	}

	public List<Case> casesOf(long uid) {
		List<Case> out = new ArrayList<>();
		for (Case c : cases)
			if (c.uid == uid)
				out.add(c);
		return out;
	}

	/** Deletes the case with its readings and scores. */
	public void delete(Case c) {
		cases.remove(c);
		readings.removeIf(x -> x.uid == c.uid && x.ncdId.equals(c.ncdId));
		scores.removeIf(x -> x.uid == c.uid && x.ncdId.equals(c.ncdId));
	}

	/** The user's scores of a disease, oldest first. */
	public List<Score> scoresOf(long uid, String ncdId) {
		List<Score> out = new ArrayList<>();
		for (Score s : scores)
			if (s.uid == uid && s.ncdId.equals(ncdId))
				out.add(s);
		return out;
	}

	/** The newest advice on the user's case of a disease, or null. */
	public Advice adviceOf(long uid, String ncdId) {
		Advice a = null;
		for (Advice x : advices)
			if (x.uid == uid && x.ncdId.equals(ncdId))
				a = x;
		return a;
	}

	public Rating rating(long uid, String type, String referId) {
		for (Rating r : ratings)
			if (r.uid == uid && r.type.equals(type) && r.referId.equals(referId))
				return r;
		return null;
	}
}
