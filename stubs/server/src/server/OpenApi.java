/*
 * Stand-in backend: WeChat sign-in (login_type 1) — is an openid bound, log in with it, bind it
 * to a phone checked by an SMS code (a new patient account when the phone is new).
 */
package server;

import java.util.Map;

import static server.Api.fail;
import static server.Api.ok;

final class OpenApi {

	private OpenApi() {
	}

	/** HttpRequestAPI.checkOpenId: open_id, login_type → data.data "true" when an account has it. */
	static Object check(Req r) {
		if (r.p("open_id").isEmpty())
			return fail("缺少微信授权信息");
		return ok("data", Json.obj("data", String.valueOf(byOpenid(r) != null)));
	}

	/**
	 * HttpRequestAPI.openLogin: open_id, login_type → data {userid, username, realname, modelid,
	 * auth, callback}, as the password login answers; data.message when no account has it.
	 */
	static Object login(Req r) {
		Store.User u = r.p("open_id").isEmpty() ? null : byOpenid(r);
		if (u == null)
			return ok("data", Json.obj("message", "该微信尚未绑定手机号"));
		return ok("data", session(r, u));
	}

	/**
	 * HttpRequestAPI.openRegi: telphone, verfly (SMS code), sex, realname, open_id, login_type —
	 * binds the openid to the phone's patient account, or to a new one, and logs in.
	 */
	static Object register(Req r) {
		String openid = r.p("open_id");
		String mobile = r.p("telphone");
		if (openid.isEmpty())
			return fail("缺少微信授权信息");
		if (byOpenid(r) != null)
			return fail("该微信已绑定手机号");
		if (mobile.isEmpty())
			return fail("请输入手机号码");
		Store.User u = r.db.userByLogin(mobile);
		if (u != null && u.modelid != Store.PATIENT)
			return fail("该手机号不是患者账号");
		if (u != null && !u.openid.isEmpty())
			return fail("该手机号已绑定其他微信");
		Store.SmsCode sms = r.db.checkCode(mobile, r.p("verfly"));
		if (sms == null)
			return fail("验证码错误或已过期");
		if (u == null) {
			if (r.p("realname").isEmpty())
				return fail("请输入姓名");
			u = r.db.newUser();
			u.mobile = mobile;
			u.username = mobile;
			u.realname = r.p("realname");
			u.gender = r.p("sex").equals("2") ? 2 : 1;
		}
		u.openid = openid;
		sms.used = true;
		Server.log("WeChat openid " + openid + " bound to uid " + u.uid + " " + mobile);
		return ok("message", "绑定成功", "data", session(r, u));
	}

	private static Store.User byOpenid(Req r) {
		for (Store.User u : r.db.users.values())
			if (!u.openid.isEmpty() && u.openid.equals(r.p("open_id")))
				return u;
		return null;
	}

	private static Map<String, Object> session(Req r, Store.User u) {
		String token = r.db.newToken(u);
		String callback = "//" + r.hostUrl().substring("http://".length()) + "/index.php/api/synlogin/" + token;
		return Json.obj(
				"userid", u.uid,
				"username", u.username,
				"realname", u.realname,
				"modelid", u.modelid,
				"auth", token,
				"callback", Json.arr(callback));
	}
}
