/*
 * Stand-in backend: the login user — profile, avatar, device and push registration, daily log.
 */
package server;

import java.util.ArrayList;

import static server.Api.fail;
import static server.Api.ok;

final class UserApi {

	private UserApi() {
	}

	/** HttpRequestAPI.getUserInfo2: auth → {"status":"ok","result":{…}}; no "result" when not logged in. */
	static Object info(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("登录已失效，请重新登录");
		RedPackApi.settle(r.db);
		return ok("result", Views.user(r, u));
	}

	/** HttpRequestAPI.getUserPhoto: uid (any user, e.g. a chat partner), auth → data.avatar. */
	static Object avatar(Req r) {
		Store.User u = r.db.users.get(Store.num(r.p("uid").isEmpty() ? "0" : r.p("uid")));
		if (u == null)
			return fail("用户不存在");
		if (u.avatar.isEmpty())
			return fail("暂无头像");
		return ok("data", Json.obj("avatar", r.abs(u.avatar)));
	}

	/** HttpRequestAPI.uploadDeviceInfo: auth, baidu_device. */
	static Object deviceInfo(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		r.db.deviceInfos.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(Store.now());
		return ok();
	}

	/** HttpRequestAPI.uploadPushParams: uid, channel_id, system, is_jpush (no auth). */
	static Object pushParams(Req r) {
		String uid = r.p("uid");
		Store.User u = uid.matches("\\d+") ? r.db.users.get(Long.parseLong(uid)) : null;
		if (u == null)
			return fail("用户不存在");
		r.db.pushBindings.put(u.uid, new java.util.LinkedHashMap<>(java.util.Map.of(
				"channel_id", r.p("channel_id"), "system", r.p("system"), "is_jpush", r.p("is_jpush"))));
		return ok();
	}

	/** HttpRequestAPI.uploadLog: auth — the user opened the app today. */
	static Object dailyLog(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		r.db.dailyLogs.add(u.uid + " " + Store.today());
		return ok();
	}
}
