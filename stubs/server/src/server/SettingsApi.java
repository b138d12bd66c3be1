/*
 * Stand-in backend: the watch API's user settings (reminders, sleep times, switches).
 */
package server;

final class SettingsApi {

	private SettingsApi() {
	}

	/** HttpRequestAPI.uploadUserSettings: UserSetting[uid], UserSetting[provider_id], UserSetting[setting] (a JSON text). */
	static Object save(Req r) {
		long uid = Store.num(r.p("UserSetting[uid]").isEmpty() ? "0" : r.p("UserSetting[uid]"));
		if (!r.db.users.containsKey(uid))
			return Json.obj("code", 1, "message", "用户不存在");
		r.db.settings.put(uid, r.p("UserSetting[setting]"));
		return Json.obj("code", 0, "result", Json.obj("uid", uid));
	}
}
