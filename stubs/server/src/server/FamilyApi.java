/*
 * Stand-in backend: the family — members linked by their account, one child sub-account per
 * adult (with its avatar), unbinding.
 */
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static server.Api.fail;
import static server.Api.ok;

final class FamilyApi {

	private FamilyApi() {
	}

	/** HttpRequestAPI.familyList: auth → data {myFamily:[{user_id, realname, avatar, gender, is_child, birth, …}]}. */
	static Object list(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		List<Object> family = new ArrayList<>();
		for (Store.Family f : r.db.families)
			if (f.uid == u.uid)
				family.add(Views.family(r, f));
		return ok("data", Json.obj("myFamily", family));
	}

	/** HttpRequestAPI.addMember: auth, username (the member's account), password (his). */
	static Object addMember(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		String name = r.p("username");
		if (name.isEmpty())
			return fail("请输入关联人的账号");
		Store.User m = r.db.userByLogin(name);
		if (m == null || !m.checkPassword(r.params.getOrDefault("password", "")))
			return fail("账号或密码错误");
		if (m.modelid != Store.PATIENT)
			return fail("只能添加患者账号");
		if (m.uid == u.uid)
			return fail("不能添加自己");
		if (link(r.db, u, m.uid) != null)
			return fail("已是您的家人");
		Store.Family f = new Store.Family();
		f.id = r.db.nextId();
		f.uid = u.uid;
		f.memberUid = m.uid;
		r.db.families.add(f);
		return ok("message", "添加成功");
	}

	/** HttpRequestAPI.addchild: auth, realname, birth (yyyy-MM-dd), gender, avatar (file, optional). */
	static Object addChild(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		if (child(r.db, u) != null)
			return fail("每名成人仅可添加一个儿童");
		String error = checkChild(r);
		if (error != null)
			return fail(error);
		Store.User c = r.db.newUser();
		c.modelid = Store.PATIENT;
		setChild(r, c);
		Store.Family f = new Store.Family();
		f.id = r.db.nextId();
		f.uid = u.uid;
		f.memberUid = c.uid;
		f.child = true;
		r.db.families.add(f);
		return ok("message", "添加成功");
	}

	/** HttpRequestAPI.editChild: auth, realname, birth, gender, avatar (optional) — the caller's one child. */
	static Object editChild(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Store.Family f = child(r.db, u);
		if (f == null)
			return fail("您还没有添加儿童");
		String error = checkChild(r);
		if (error != null)
			return fail(error);
		setChild(r, r.db.users.get(f.memberUid));
		return ok("message", "修改成功");
	}

	/** HttpRequestAPI.cancelBind: auth, uid (the member's user_id). */
	static Object cancelBind(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Store.Family f = r.p("uid").matches("\\d+") ? link(r.db, u, Long.parseLong(r.p("uid"))) : null;
		if (f == null)
			return fail("该家人不在您的家人列表中");
		r.db.families.remove(f);
		// A child sub-account has no login of its own: it goes with its link.
		if (f.child)
			r.db.users.remove(f.memberUid);
		return ok("message", "解除绑定成功");
	}

	private static Store.Family link(Store db, Store.User u, long memberUid) {
		for (Store.Family f : db.families)
			if (f.uid == u.uid && f.memberUid == memberUid)
				return f;
		return null;
	}

	private static Store.Family child(Store db, Store.User u) {
		for (Store.Family f : db.families)
			if (f.uid == u.uid && f.child)
				return f;
		return null;
	}

	/** The child's fields, or the message of the first one that is wrong. */
	private static String checkChild(Req r) {
		if (r.p("realname").isEmpty())
			return "请输入孩子的姓名";
		if (!r.p("gender").equals("1") && !r.p("gender").equals("2"))
			return "请选择孩子的性别";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);
		try {
			if (sdf.parse(r.p("birth")).after(new Date()))
				return "出生日期不能晚于今天";
		} catch (ParseException e) {
			return "请选择孩子的出生日期";
		}
		return null;
	}

	private static void setChild(Req r, Store.User c) {
		c.realname = r.p("realname");
		c.birth = r.p("birth");
		c.gender = Integer.parseInt(r.p("gender"));
		Req.Part avatar = r.files.get("avatar");
		if (avatar != null && avatar.data.length > 0) {
			String name = avatar.filename.toLowerCase().endsWith(".jpg") ? ".jpg" : ".png";
			c.avatar = "/upload/avatar/" + c.uid + "-" + System.currentTimeMillis() + name;
			r.db.uploads.put(c.avatar, avatar.data);
		}
		c.updateTime = Store.now();
	}
}
