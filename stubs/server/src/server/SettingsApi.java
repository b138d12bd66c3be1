/*
 * Stand-in backend: the watch API's user settings (reminders, sleep times, switches).
 */
package server;

import java.util.ArrayList;
import java.util.List;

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

	/** HttpRequestAPI.getUserSettings: UserSetting[uid], UserSetting[provider_id]; data is empty until a save. */
	static Object get(Req r) {
		String setting = r.db.settings.get(Store.num(r.p("UserSetting[uid]")));
		List<Object> data = new ArrayList<>();
		if (setting != null)
			data.add(Json.obj("setting", setting));
		return Json.obj("code", 0, "result", Json.obj("data", data));
	}
}
