/*
 * Stand-in backend: the home screen — adverts, counts, family, articles.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Api.fail;
import static server.Api.ok;

final class HomeApi {

	private HomeApi() {
	}

	/** HttpRequestAPI.getAdvertisment: auth, app ("1" = patient app) → data [{img_path,url,title}]. */
	static Object adverts(Req r) {
		List<Map<String, Object>> ads = new ArrayList<>();
		for (Map<String, Object> a : r.db.adverts)
			if (r.p("app").isEmpty() || Store.str(a.get("app")).equals(r.p("app")))
				ads.add(a);
		ads.sort((a, b) -> Long.compare(Store.num(b.get("weight")), Store.num(a.get("weight"))));
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> a : ads)
			data.add(Json.obj(
					"id", Store.str(a.get("id")),
					"img_path", r.abs(Store.str(a.get("img_path"))),
					"url", Store.str(a.get("url")),
					"title", Store.str(a.get("title"))));
		return ok("data", data);
	}

	/**
	 * HttpRequestAPI.getHomeInfo: auth → data {push_notification_num, hasUnreadNcdSuggestion,
	 * hasUnreadInterrogation, family:{myFamily:[…]}, article:{data:[{id,title,desteration,imgUrl}]}}.
	 */
	static Object home(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		int unread = 0;
		for (Store.Message m : r.db.messages)
			if (m.uid == u.uid && !m.read)
				unread++;
		List<Object> family = new ArrayList<>();
		for (Store.Family f : r.db.families)
			if (f.uid == u.uid)
				family.add(Views.family(r, f));
		List<Object> articles = new ArrayList<>();
		for (Map<String, Object> a : r.db.articles)
			articles.add(Json.obj(
					"id", Store.str(a.get("id")),
					"title", Store.str(a.get("title")),
					"desteration", Store.str(a.get("desteration")),
					"imgUrl", r.abs(Store.str(a.get("img")))));
		return ok("data", Json.obj(
				"push_notification_num", String.valueOf(unread),
				"hasUnreadNcdSuggestion", AdviceApi.unreadAdvice(r.db, u.uid),
				"hasUnreadInterrogation", AskApi.unread(r.db, u.uid),
				"family", Json.obj("myFamily", family),
				"article", Json.obj("data", articles)));
	}
}
