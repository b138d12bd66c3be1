/*
 * Stand-in backend: chronic-disease cases — the case list and hub, readings, symptom scores and
 * their series, deleting a case, and the two H5 pages that make cases and scores (/ncd/edit,
 * /symptom/edit).
 */
package server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.Api.fail;
import static server.Api.ok;

final class CaseApi {

	private CaseApi() {
	}

	/** The case as queryCase lists it (CaseActivity, CaseFragment, CaseInfoFragment). */
	static Map<String, Object> view(Req r, CaseStore.Case c) {
		CaseStore db = r.db.ncd;
		CaseStore.Ncd ncd = db.ncds.get(c.ncdId);
		List<CaseStore.Score> scores = db.scoresOf(c.uid, c.ncdId);
		CaseStore.Score last = scores.isEmpty() ? null : scores.get(scores.size() - 1);
		CaseStore.Advice advice = db.adviceOf(c.uid, c.ncdId);
		int unreadMsgs = 0;
		for (Store.Message m : r.db.messages)
			if (m.uid == c.uid && !m.read)
				unreadMsgs++;
		Map<String, Object> news = null;
		for (Map<String, Object> a : r.db.articles)
			if (Store.str(a.get("ncd_id")).equals(c.ncdId))
				news = Json.obj("title", Store.str(a.get("title")));
		return Json.obj(
				"ncd_id", c.ncdId,
				"ncd_data", Json.obj("name", ncd.name, "years", c.years, "icon_name", ""),
				"has_new_suggestion", advice != null && !advice.read ? 1 : 0,
				// a score is due when none was given in the last 7 days
				"has_new_score_remind", last == null || Store.now() - last.time > 7 * 86400 ? 1 : 0,
				"msg_num", String.valueOf(unreadMsgs),
				"symptom_score", score(last),
				"ncd_news", news,
				"has_quota", ncd.quotas.isEmpty() ? 0 : 1,
				"ncd_quota", ncd.quotas.isEmpty() ? null : Json.obj("data", latestReadings(db, c)),
				"ncd_diagnosis", null);
	}

	private static Map<String, Object> score(CaseStore.Score s) {
		if (s == null)
			return null;
		return Json.obj("level", String.valueOf(s.level), "level_nums", String.valueOf(s.levelNums),
				"before_now", beforeNow(s.time));
	}

	/** The newest value of each of the first four readings of the disease ("" when never given). */
	private static List<Object> latestReadings(CaseStore db, CaseStore.Case c) {
		List<Object> data = new ArrayList<>();
		for (String name : db.ncds.get(c.ncdId).quotas.keySet()) {
			if (data.size() == 4)
				break;
			String value = "";
			for (CaseStore.Reading x : db.readings)
				if (x.uid == c.uid && x.ncdId.equals(c.ncdId) && x.values.containsKey(name))
					value = x.values.get(name);
			data.add(Json.obj("name", name, "value", value));
		}
		return data;
	}

	static String beforeNow(long time) {
		long days = (day(Store.now()) - day(time));
		return days <= 0 ? "今天" : days + "天前";
	}

	private static long day(long seconds) {
		return (seconds + java.util.TimeZone.getDefault().getOffset(seconds * 1000) / 1000) / 86400;
	}

	/** HttpRequestAPI.queryCase: auth → data [case…]. */
	static Object list(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		List<Object> data = new ArrayList<>();
		for (CaseStore.Case c : r.db.ncd.casesOf(u.uid))
			data.add(view(r, c));
		return ok("data", data);
	}

	/**
	 * HttpRequestAPI.getNcdDetail: auth, ncd_id → data {case…, has_ncd_case (a plan in force),
	 * has_ncd_case_config, last_symptom_score (the score before the newest), notification_id}.
	 */
	static Object detail(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		CaseStore.Case c = r.db.ncd.caseOf(u.uid, r.p("ncd_id"));
		if (c == null)
			return fail("您还没有该慢病的病历");
		Map<String, Object> data = view(r, c);
		boolean plan = c.planEnd > Store.now();
		List<CaseStore.Score> scores = r.db.ncd.scoresOf(u.uid, c.ncdId);
		CaseStore.Advice advice = r.db.ncd.adviceOf(u.uid, c.ncdId);
		data.put("has_ncd_case", plan ? 1 : 0);
		data.put("has_ncd_case_config", plan ? 1 : 0);
		data.put("last_symptom_score", scores.size() < 2 ? null : score(scores.get(scores.size() - 2)));
		data.put("notification_id", advice != null && !advice.read ? String.valueOf(advice.messageId) : "");
		return ok("data", data);
	}

	/** HttpRequestAPI.caseUpdate (delCase): auth, ncd_id → status_code 200; the case and its data go. */
	static Object delete(Req r) {
		Store.User u = r.user();
		if (u == null)
			return Json.obj("status_code", 401, "message", "请先登录");
		CaseStore db = r.db.ncd;
		CaseStore.Case c = db.caseOf(u.uid, r.p("ncd_id"));
		if (c == null)
			return Json.obj("status_code", 404, "message", "病历不存在");
		db.delete(c);
		return Json.obj("status_code", 200, "message", "删除成功");
	}

	/**
	 * insertQutoaG / insertQutoaT / insertQutoaW: auth, ncd_id and the disease's reading fields.
	 * Blood pressure and waist/weight need every reading; blood sugar at least one (a
	 * glycosylated haemoglobin of "0" counts as not given).
	 */
	static Object insertReading(Req r) {
		Store.User u = r.user();
		if (u == null)
			return Json.obj("status_code", 401, "message", "请先登录");
		CaseStore db = r.db.ncd;
		CaseStore.Case c = db.caseOf(u.uid, r.p("ncd_id"));
		if (c == null)
			return Json.obj("status_code", 400, "message", "您还没有该慢病的病历");
		CaseStore.Ncd ncd = db.ncds.get(c.ncdId);
		boolean all = !c.ncdId.equals("28");
		CaseStore.Reading x = new CaseStore.Reading();
		for (Map.Entry<String, String> q : ncd.quotas.entrySet()) {
			String v = r.p(q.getValue());
			if (v.isEmpty() || (q.getValue().equals("glycosylated_hemoglobin_result") && v.equals("0"))) {
				if (all)
					return Json.obj("status_code", 400, "message", "请输入" + q.getKey());
				continue;
			}
			BigDecimal d;
			try {
				d = new BigDecimal(v);
			} catch (NumberFormatException e) {
				return Json.obj("status_code", 400, "message", q.getKey() + "格式不正确");
			}
			if (d.signum() <= 0)
				return Json.obj("status_code", 400, "message", q.getKey() + "格式不正确");
			x.values.put(q.getKey(), d.stripTrailingZeros().toPlainString());
		}
		if (x.values.isEmpty())
			return Json.obj("status_code", 400, "message", "请至少输入一项指标");
		x.uid = u.uid;
		x.ncdId = c.ncdId;
		x.time = Store.now();
		db.readings.add(x);
		return Json.obj("status_code", 200, "message", "添加成功");
	}

	/**
	 * HttpRequestAPI.caseEngine: auth, ncd_id, start_time, end_time (yyyy/MM/dd, at most 180
	 * days) → data {report: the symptom scores in percent, trend: one series per reading}.
	 */
	static Object series(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		CaseStore db = r.db.ncd;
		CaseStore.Case c = db.caseOf(u.uid, r.p("ncd_id"));
		if (c == null)
			return fail("您还没有该慢病的病历");
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
		long start, end;
		try {
			start = f.parse(r.p("start_time")).getTime() / 1000;
			end = f.parse(r.p("end_time")).getTime() / 1000 + 86400;
		} catch (ParseException e) {
			return fail("日期格式不正确");
		}
		if (end <= start || end - start > 181 * 86400)
			return fail("最多只能查看半年内的记录");
		List<Object> report = new ArrayList<>();
		for (CaseStore.Score s : db.scoresOf(u.uid, c.ncdId))
			if (s.time >= start && s.time < end)
				report.add(point(String.valueOf(s.level * 100 / s.levelNums), s.time));
		List<Object> trend = new ArrayList<>();
		for (String name : db.ncds.get(c.ncdId).quotas.keySet()) {
			List<Object> points = new ArrayList<>();
			for (CaseStore.Reading x : db.readings)
				if (x.uid == u.uid && x.ncdId.equals(c.ncdId) && x.values.containsKey(name) && x.time >= start && x.time < end)
					points.add(point(x.values.get(name), x.time));
			if (!points.isEmpty())
				trend.add(Json.obj("title", name, "list", points));
		}
		return ok("data", Json.obj("report", report, "trend", trend));
	}

	private static Map<String, Object> point(String value, long time) {
		return Json.obj("option_value", value, "base_time", new SimpleDateFormat("yyyy/MM/dd").format(new Date(time * 1000)));
	}

	// ---------------------------------------------------------------- H5 pages

	static Server.Raw html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
		return new Server.Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** A page the caller cannot see: the app logs out when a page lands on /account/login. */
	static Server.Raw login() {
		return html("登录", "<script>location.href='/index.php/account/login';</script>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A new case of the user's disease (from the case page, or opened by paying its pack). */
	static CaseStore.Case newCase(Store db, long uid, String ncdId, String years) {
		CaseStore.Case c = new CaseStore.Case();
		c.id = db.nextId();
		c.uid = uid;
		c.ncdId = ncdId;
		c.years = years;
		c.createTime = Store.now();
		db.ncd.cases.add(c);
		return c;
	}

	/**
	 * /ncd/edit (page; flag 1 the case list, 2 from the profile): lists my cases, each with a
	 * delete (POST delete=ncd_id, as delCase), and adds one — POST ncd_id, years (whole years
	 * of illness; an existing case gets the new years).
	 */
	static Object editPage(Req r) {
		Store.User u = r.user();
		if (u == null)
			return login();
		CaseStore db = r.db.ncd;
		String msg = "";
		if (r.method.equals("POST") && !r.p("delete").isEmpty()) {
			CaseStore.Case c = db.caseOf(u.uid, r.p("delete"));
			if (c != null)
				db.delete(c);
			msg = c == null ? "病历不存在" : "已删除";
		} else if (r.method.equals("POST")) {
			CaseStore.Ncd ncd = db.ncds.get(r.p("ncd_id"));
			if (ncd == null) {
				msg = "请选择慢病";
			} else if (!r.p("years").matches("\\d{1,2}")) {
				msg = "请填写患病年数";
			} else {
				CaseStore.Case c = db.caseOf(u.uid, ncd.id);
				if (c == null)
					c = newCase(r.db, u.uid, ncd.id, "");
				c.years = String.valueOf(Integer.parseInt(r.p("years")));
				msg = "已保存";
			}
		}
		StringBuilder b = new StringBuilder("<h3>我的慢病</h3><p>" + esc(msg) + "</p><ul>");
		for (CaseStore.Case c : db.casesOf(u.uid))
			b.append("<li><form method=\"post\">").append(esc(db.ncds.get(c.ncdId).name)).append(" ").append(esc(c.years))
					.append("年 <input type=\"hidden\" name=\"delete\" value=\"").append(esc(c.ncdId))
					.append("\"><button>删除</button></form></li>");
		b.append("</ul><form method=\"post\"><select name=\"ncd_id\">");
		for (CaseStore.Ncd n : db.ncds.values())
			b.append("<option value=\"").append(esc(n.id)).append("\">").append(esc(n.name)).append("</option>");
		b.append("</select> 患病 <input name=\"years\" type=\"number\" min=\"0\"> 年 <button>保存</button></form>");
		return html("慢病编辑", b.toString());
	}

	/**
	 * /symptom/edit?ncd_id= (page): the disease's symptom questions, each 0 none … 3 severe —
	 * POST q0…qN → a score of their sum out of 3·N.
	 */
	static Object scorePage(Req r) {
		Store.User u = r.user();
		if (u == null)
			return login();
		CaseStore db = r.db.ncd;
		CaseStore.Case c = db.caseOf(u.uid, r.p("ncd_id"));
		if (c == null)
			return html("症状评分", "<p>您还没有该慢病的病历</p>");
		List<String> qs = db.ncds.get(c.ncdId).questions;
		String msg = "";
		if (r.method.equals("POST")) {
			int level = 0;
			for (int k = 0; k < qs.size(); k++) {
				if (!r.p("q" + k).matches("[0-3]")) {
					level = -1;
					break;
				}
				level += Integer.parseInt(r.p("q" + k));
			}
			if (level < 0) {
				msg = "请回答全部问题";
			} else {
				CaseStore.Score s = new CaseStore.Score();
				s.uid = u.uid;
				s.ncdId = c.ncdId;
				s.level = level;
				s.levelNums = 3 * qs.size();
				s.time = Store.now();
				db.scores.add(s);
				msg = "评分已保存";
			}
		}
		String[] grades = { "无", "轻", "中", "重" };
		StringBuilder b = new StringBuilder("<p>" + esc(msg) + "</p><form method=\"post\">");
		for (int k = 0; k < qs.size(); k++) {
			b.append("<p>").append(esc(qs.get(k))).append("：");
			for (int g = 0; g < grades.length; g++)
				b.append("<label><input type=\"radio\" name=\"q").append(k).append("\" value=\"").append(g).append("\">")
						.append(grades[g]).append("</label>");
			b.append("</p>");
		}
		b.append("<button>提交</button></form>");
		return html("症状评分", b.toString());
	}
}
