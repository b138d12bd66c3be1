/*
 * Stand-in backend: the personal centre — daily sign-in, profile and avatar update, invitation
 * codes, password change, logout, system messages, and the files pages upload (images, audio).
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static server.Api.fail;
import static server.Api.ok;

final class CentreApi {

	/** Credits a daily sign-in earns. */
	static final int SIGN_IN_CREDITS = 5;
	/** Invitation codes each account may hand out. */
	static final int INVITES_PER_USER = 3;

	private CentreApi() {
	}

	/** HttpRequestAPI.signIn: auth — once a day; a streak grows on consecutive days. */
	static Object signIn(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		String today = Store.today();
		if (today.equals(u.lastCheckIn))
			return fail("今天已签到");
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		u.continueTimes = yesterday.equals(u.lastCheckIn) ? u.continueTimes + 1 : 1;
		u.lastCheckIn = today;
		u.creditTotal += SIGN_IN_CREDITS;
		return ok("message", "签到成功", "data", Json.obj("credit", SIGN_IN_CREDITS, "continue_times", u.continueTimes));
	}

	/**
	 * HttpRequestAPI.update (/index.php/api/updateuserinfo): auth, uid, username (real name),
	 * gender, birth, weight, height, avatar (file part or ""). Empty fields stay as they are, and
	 * so do a weight or height of 0 (what the set-up wizard's app sends before they are chosen).
	 */
	static Object update(Req r) throws Exception {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		if (!r.p("uid").isEmpty() && !r.p("uid").equals(String.valueOf(u.uid)))
			return fail("只能修改自己的资料");
		String birth = r.p("birth");
		if (!birth.isEmpty() && !birth.equals("null")) {
			String day = day(birth);
			if (day == null)
				return fail("生日格式错误");
			u.birth = day;
		}
		if (!r.p("username").isEmpty())
			u.realname = r.p("username");
		if (r.p("gender").equals("1") || r.p("gender").equals("2"))
			u.gender = Integer.parseInt(r.p("gender"));
		if (r.p("weight").matches("[1-9]\\d*"))
			u.weight = Integer.parseInt(r.p("weight"));
		if (r.p("height").matches("[1-9]\\d*"))
			u.height = Integer.parseInt(r.p("height"));
		Req.Part avatar = r.files.get("avatar");
		if (avatar != null) {
			if (avatar.data.length == 0)
				return fail("头像文件为空");
			u.avatar = store(r, "avatar", u, avatar);
		}
		u.updateTime = Store.now();
		return ok("message", "修改成功", "data", Json.obj("avatar", r.abs(u.avatar)));
	}

	/** A birth day as yyyy-MM-dd from epoch seconds, "yyyy-MM-dd HH-mm-ss" or "yyyy-MM-dd"; null if neither. */
	private static String day(String text) {
		if (text.matches("\\d{9,11}"))
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(text) * 1000));
		if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}( .*)?")) {
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				f.setLenient(false);
				return new SimpleDateFormat("yyyy-MM-dd").format(f.parse(text.split(" ")[0]));
			} catch (java.text.ParseException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * HttpRequestAPI.getInvitationCode: uid (no auth; the login session, when there is one, must
	 * be that user) → data [{code, is_used, used_name, used_time, shared}]. An account gets its
	 * codes on its first request.
	 */
	static Object invitationCodes(Req r) {
		Store.User u = r.p("uid").matches("\\d+") ? r.db.users.get(Long.parseLong(r.p("uid"))) : null;
		if (u == null)
			return fail("用户不存在");
		if (r.user() != null && r.user() != u)
			return fail("只能查看自己的邀请码");
		List<Store.InviteCode> mine = new ArrayList<>();
		for (Store.InviteCode c : r.db.inviteCodes.values())
			if (c.owner == u.uid)
				mine.add(c);
		while (mine.size() < INVITES_PER_USER) {
			String code;
			do
				code = Store.hex(3).toUpperCase();
			while (r.db.inviteCodes.containsKey(code));
			Store.InviteCode c = new Store.InviteCode(code, u.uid);
			r.db.inviteCodes.put(code, c);
			mine.add(c);
		}
		List<Object> data = new ArrayList<>();
		for (Store.InviteCode c : mine) {
			Store.User used = r.db.users.get(c.usedBy);
			data.add(Json.obj(
					"code", c.code,
					"is_used", used == null ? 0 : 1,
					"used_name", used == null ? "" : used.realname,
					"used_time", c.usedTime,
					"shared", c.sharedTime == 0 ? 0 : 1));
		}
		return ok("data", data);
	}

	/** HttpRequestAPI.setInvitationCodeShared: auth, code — one of the caller's unused codes. */
	static Object shareInvitationCode(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Store.InviteCode c = r.db.inviteCodes.get(r.p("code").toUpperCase());
		if (c == null || c.owner != u.uid)
			return fail("邀请码不存在");
		if (c.usedBy != 0)
			return fail("邀请码已被使用");
		c.sharedTime = Store.now();
		return ok();
	}

	/** EyishengAPI.setpsw (SSO /api/setPassword): auth, old_password, new_password. */
	static Object setPassword(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("登录已失效，请重新登录");
		if (!u.checkPassword(r.params.getOrDefault("old_password", "")))
			return fail("原密码错误");
		String password = r.params.getOrDefault("new_password", "");
		if (password.length() < 6 || password.length() > 16)
			return fail("密码长度应为6-16位");
		u.setPassword(password);
		u.updateTime = Store.now();
		return ok("message", "密码修改成功");
	}

	/** HttpRequestAPI.exitLogin: no auth — ends the cookie session and its token. */
	static Object exitLogin(Req r) {
		String token = r.cookies.getOrDefault(Server.SESSION_COOKIE, "");
		if (!token.isEmpty())
			r.db.tokens.remove(token);
		r.setCookie(Server.SESSION_COOKIE, "");
		return ok("message", "已退出登录");
	}

	/** HttpRequestAPI.clearSysMsg: auth — marks all the caller's messages read. */
	static Object clearMessages(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		for (Store.Message m : r.db.messages)
			if (m.uid == u.uid)
				m.read = true;
		return ok();
	}

	/** HttpRequestAPI.uploadConsultationImage: auth, consultation (image), type → data: the image URL. */
	static Object uploadImage(Req r) throws Exception {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Req.Part image = r.files.get("consultation");
		if (image == null || image.data.length == 0)
			return fail("请选择图片");
		return ok("data", r.abs(store(r, "consultation", u, image)));
	}

	/** HttpRequestAPI.uploadAudio: auth, audio (.amr) → data {file, relative_file}. */
	static Object uploadAudio(Req r) throws Exception {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Req.Part audio = r.files.get("audio");
		if (audio == null || audio.data.length == 0)
			return fail("请上传录音");
		String path = store(r, "audio", u, audio);
		return ok("data", Json.obj("file", r.abs(path), "relative_file", path));
	}

	/** Keeps an uploaded file under /upload/<kind>/ and answers its stored path. */
	private static String store(Req r, String kind, Store.User u, Req.Part part) {
		String name = part.filename == null ? "" : part.filename;
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
		if (!ext.matches("\\.[a-z0-9]{1,5}"))
			ext = "";
		String path = "/upload/" + kind + "/" + u.uid + "-" + r.db.nextId() + ext;
		r.db.uploads.put(path, part.data);
		return path;
	}
}
