/*
 * Stand-in backend: the answers shared by the main and SSO endpoints.
 */
package server;

import java.util.Map;

final class Api {

	private Api() {
	}

	/** {"status":"ok","message":""} plus the given keys. */
	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = Json.obj("status", "ok", "message", "");
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	/** {"status":"fail","message":…} — an application error, still HTTP 200. */
	static Map<String, Object> fail(String message) {
		return Json.obj("status", "fail", "message", message);
	}
}
