/*
 * Stand-in backend: the watch API's device bindings (one user per watch, by its serial code).
 */
package server;

final class DeviceApi {

	private DeviceApi() {
	}

	/**
	 * HttpRequestAPI.updateBindStatus2: DeviceBind[uid], [provider_id], [device_id] (serial code),
	 * [mac_address], [create_time] (s). A watch bound to another user answers result.code 1.
	 */
	static Object bind(Req r) {
		long uid = Store.num(r.p("DeviceBind[uid]"));
		String deviceId = r.p("DeviceBind[device_id]");
		if (!r.db.users.containsKey(uid) || deviceId.isEmpty())
			return Json.obj("code", 1, "message", "参数错误");
		Store.DeviceBind b = r.db.deviceBinds.get(deviceId);
		if (b != null && b.uid != uid)
			return Json.obj("code", 0, "result", Json.obj("code", 1, "msg", "已被其他用户绑定"));
		// A user wears one watch: a new one replaces the old binding.
		r.db.deviceBinds.values().removeIf(old -> old.uid == uid);
		b = new Store.DeviceBind();
		b.deviceId = deviceId;
		b.uid = uid;
		b.providerId = r.p("DeviceBind[provider_id]");
		b.mac = r.p("DeviceBind[mac_address]");
		b.createTime = Store.num(r.p("DeviceBind[create_time]"));
		r.db.deviceBinds.put(deviceId, b);
		return Json.obj("code", 0, "result", Json.obj("code", 0));
	}

	/** HttpRequestAPI.unBindStatus: DeviceBind[uid], [provider_id], [device_id]. */
	static Object unbind(Req r) {
		long uid = Store.num(r.p("DeviceBind[uid]"));
		Store.DeviceBind b = r.db.deviceBinds.get(r.p("DeviceBind[device_id]"));
		if (b == null || b.uid != uid)
			return Json.obj("code", 1, "msg", "not bound");
		r.db.deviceBinds.remove(b.deviceId);
		return Json.obj("code", 0, "result", Json.obj());
	}
}
