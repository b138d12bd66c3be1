/*
 * Stand-in backend: self-diagnosis — the symptoms of each body part, a symptom's diagnosis page
 * (/interrogation/view/id/…) that records what the user tells, and the records (list, page,
 * delete).
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Api.fail;
import static server.Api.ok;

final class AskApi {

	private AskApi() {
	}

	/** HttpRequestAPI.getSymptom2: auth, id (body part 1-8) → data [{id, title}]. */
	static Object symptoms(Req r) {
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> s : r.db.symptoms)
			if (Store.str(s.get("part")).equals(r.p("id")))
				data.add(Json.obj("id", Store.str(s.get("id")), "title", Store.str(s.get("title"))));
		return ok("data", data);
	}

	private static Map<String, Object> symptom(Req r, String id) {
		for (Map<String, Object> s : r.db.symptoms)
			if (Store.str(s.get("id")).equals(id))
				return s;
		return null;
	}

	/** HttpRequestAPI.getAskList: auth, page (from 1; 10 a page) → data [record…], newest first. */
	static Object list(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		int page = r.p("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("page"))) : 1;
		List<CaseStore.Ask> mine = new ArrayList<>();
		for (CaseStore.Ask a : r.db.ncd.asks)
			if (a.uid == u.uid && !a.deleted)
				mine.add(0, a);
		List<Object> data = new ArrayList<>();
		for (int k = (page - 1) * 10; k < Math.min(mine.size(), page * 10); k++) {
			CaseStore.Ask a = mine.get(k);
			data.add(Json.obj(
					"id", String.valueOf(a.id),
					"addtime", AdviceApi.date("yyyy-MM-dd HH:mm", a.time),
					"sid", a.symptomId,
					"user_id", String.valueOf(a.uid),
					"type", "1",
					"content", a.content,
					"title", a.title,
					"hasUnreadInterrogation", a.read ? 0 : 1,
					"username", u.realname));
		}
		return ok("data", data);
	}

	/** HttpRequestAPI.delAsk: auth, id → the record is gone from the list. */
	static Object delete(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		for (CaseStore.Ask a : r.db.ncd.asks)
			if (a.uid == u.uid && !a.deleted && String.valueOf(a.id).equals(r.p("id"))) {
				a.deleted = true;
				return ok("message", "删除成功");
			}
		return fail("记录不存在");
	}

	/**
	 * /interrogation/view/id/{symptom} (page): asks the user to tell about the symptom — POST
	 * answer → a new record, unread until its record page is opened.
	 */
	static Object diagnosisPage(Req r) {
		Store.User u = r.user();
		if (u == null)
			return CaseApi.login();
		String sid = r.path.substring(r.path.lastIndexOf('/') + 1);
		Map<String, Object> s = symptom(r, sid);
		if (s == null)
			return CaseApi.html("智能问诊", "<p>症状不存在</p>");
		String title = Store.str(s.get("title"));
		String msg = "";
		if (r.method.equals("POST")) {
			if (r.p("answer").isEmpty()) {
				msg = "请描述您的症状";
			} else {
				CaseStore.Ask a = new CaseStore.Ask();
				a.id = r.db.nextId();
				a.uid = u.uid;
				a.symptomId = sid;
				a.title = title;
				a.content = r.p("answer");
				a.time = Store.now();
				r.db.ncd.asks.add(a);
				msg = "已提交，可在问诊记录中查看结果";
			}
		}
		return CaseApi.html("智能问诊", "<h3>" + CaseApi.esc(title) + "</h3><p>" + CaseApi.esc(msg) + "</p>"
				+ "<form method=\"post\"><p>请描述您的症状（开始时间、持续多久、严重程度）：</p>"
				+ "<textarea name=\"answer\"></textarea><button>提交</button></form>");
	}

	/** /interrogation_member/views/id/{record} (page): the record; opening it marks it read. */
	static Object recordPage(Req r) {
		Store.User u = r.user();
		if (u == null)
			return CaseApi.login();
		String id = r.path.substring(r.path.lastIndexOf('/') + 1);
		for (CaseStore.Ask a : r.db.ncd.asks)
			if (a.uid == u.uid && !a.deleted && String.valueOf(a.id).equals(id)) {
				a.read = true;
				return CaseApi.html("智能问诊纪录", "<h3>" + CaseApi.esc(a.title) + "</h3><p>"
						+ AdviceApi.date("yyyy-MM-dd HH:mm", a.time) + "</p><p>" + CaseApi.esc(a.content) + "</p>");
			}
		return CaseApi.html("智能问诊纪录", "<p>记录不存在</p>");
	}

	/** For homeInfo: an unread record. */
	static int unread(Store db, long uid) {
		for (CaseStore.Ask a : db.ncd.asks)
			if (a.uid == uid && !a.deleted && !a.read)
				return 1;
		return 0;
	}
}
