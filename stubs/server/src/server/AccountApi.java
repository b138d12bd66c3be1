/*
 * Stand-in backend: accounts — SMS/voice codes, registration with an invitation code, login
 * with its SSO callback, password reset, the IM token.
 */
package server;

import static server.Api.fail;
import static server.Api.ok;

final class AccountApi {

	private AccountApi() {
	}

	/** CommonAPI.getVerifyCode: mobile, smsType ("1" SMS, "2" voice call). */
	static Object verifyCode(Req r) {
		String mobile = r.p("mobile");
		String type = r.p("smsType");
		if (mobile.isEmpty())
			return fail("请输入手机号码");
		if (!type.equals("1") && !type.equals("2"))
			return fail("验证码类型错误");
		r.db.issueCode(mobile, type);
		return ok("message", "验证码已发送");
	}

	/**
	 * HttpRequestAPI.openRegister: telphone, verfly, realname, sex, password, invitation_code,
	 * introducer_mobile (optional).
	 */
	static Object register(Req r) {
		String mobile = r.p("telphone");
		String code = r.p("verfly");
		String name = r.p("realname");
		String password = r.params.getOrDefault("password", "");
		String invite = r.p("invitation_code");
		String introducer = r.p("introducer_mobile");
		if (mobile.isEmpty())
			return fail("请输入手机号码");
		if (r.db.userByLogin(mobile) != null)
			return fail("该手机号已注册");
		Store.SmsCode sms = r.db.checkCode(mobile, code);
		if (sms == null)
			return fail("验证码错误或已过期");
		if (name.isEmpty())
			return fail("请输入姓名");
		if (password.length() < 6 || password.length() > 16)
			return fail("密码长度应为6-16位");
		if (invite.isEmpty())
			return fail("当前为邀请注册制,请填写邀请码");
		Store.InviteCode ic = r.db.inviteCodes.get(invite.toUpperCase());
		if (ic == null || !r.db.users.containsKey(ic.owner))
			return fail("邀请码不存在");
		if (ic.usedBy != 0)
			return fail("邀请码已被使用");
		Store.User intro = null;
		if (!introducer.isEmpty()) {
			intro = r.db.userByLogin(introducer);
			if (intro == null)
				return fail("推荐人不存在");
		}

		Store.User u = r.db.newUser();
		u.mobile = mobile;
		u.username = mobile;
		u.realname = name;
		u.gender = r.p("sex").equals("2") ? 2 : 1;
		u.setPassword(password);
		u.modelid = Store.PATIENT;
		u.inviteCode = ic.code;
		u.introducerUid = intro == null ? 0 : intro.uid;
		sms.used = true;
		ic.usedBy = u.uid;
		ic.usedTime = Store.now();
		Server.log("registered uid " + u.uid + " " + mobile + " with invitation code " + ic.code);
		return ok("message", "注册成功", "data", Json.obj("userid", u.uid));
	}

	/**
	 * EyishengAPI.login: username (mobile or account), password. A flat answer: userid,
	 * username, realname, modelid, auth, callback (protocol-relative URLs the app GETs).
	 */
	static Object login(Req r) {
		Store.User u = r.db.userByLogin(r.p("username"));
		if (u == null || !u.checkPassword(r.params.getOrDefault("password", "")))
			return Json.obj("status", "fail", "message", "用户名或密码错误");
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

	/** GET /index.php/api/synlogin/<auth>: the SSO callback; opens the cookie session. */
	static Object synLogin(Req r) {
		String token = r.rawPath.substring(r.rawPath.toLowerCase().indexOf("/api/synlogin/") + "/api/synlogin/".length());
		if (token.endsWith("/"))
			token = token.substring(0, token.length() - 1);
		Store.User u = r.db.userByToken(token);
		if (u == null)
			return fail("登录已失效，请重新登录");
		r.setCookie(Server.SESSION_COOKIE, token);
		return ok("message", "登录成功");
	}

	/**
	 * CommonAPI.setNewPwd: mobile, verify, new_password. EyishengAPI.findback posts only the
	 * mobile to the same path: that sends a code.
	 */
	static Object forgetPassword(Req r) {
		String mobile = r.p("mobile");
		Store.User u = r.db.userByLogin(mobile);
		if (u == null)
			return fail("该手机号未注册");
		if (!r.has("verify") && !r.has("new_password")) {
			r.db.issueCode(mobile, "1");
			return ok("message", "验证码已发送");
		}
		Store.SmsCode sms = r.db.checkCode(mobile, r.p("verify"));
		if (sms == null)
			return fail("验证码错误或已过期");
		String password = r.params.getOrDefault("new_password", "");
		if (password.length() < 6 || password.length() > 16)
			return fail("密码长度应为6-16位");
		u.setPassword(password);
		u.updateTime = Store.now();
		sms.used = true;
		r.db.dropTokens(u);
		return ok("message", "密码已重置");
	}

	/** HttpRequestAPI.getToken: auth → {"status":1,"data":{"token"}} (RongCloud IM token, "<uid>-<hex>"). */
	static Object imToken(Req r) {
		Store.User u = r.user();
		if (u == null)
			return Json.obj("status", 0, "message", "请先登录");
		if (u.imToken == null)
			u.imToken = u.uid + "-" + Store.hex(16);
		return Json.obj("status", 1, "message", "", "data", Json.obj("token", u.imToken));
	}
}
