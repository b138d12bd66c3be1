/*
 * Stand-in backend: tips in chat (red packets) — paid from the sender's balance, taken by the
 * receiver, or given back to the sender when not taken within a day.
 */
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static server.Api.fail;
import static server.Api.ok;

final class RedPackApi {

	/** A packet not taken within this many seconds goes back to the sender. */
	static final long LIFETIME = 24 * 3600;

	private RedPackApi() {
	}

	/**
	 * HttpRequestAPI.genRedPack: auth, price, comment, receiver_uid → data.recharge_id; the price
	 * leaves the balance at once.
	 */
	static Object gen(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		BigDecimal price;
		try {
			price = new BigDecimal(r.p("price"));
		} catch (NumberFormatException e) {
			return fail("打赏金额不正确");
		}
		if (price.compareTo(BigDecimal.ONE) < 0)
			return fail("打赏不能小于1元");
		String to = r.p("receiver_uid");
		Store.User receiver = to.matches("\\d+") ? r.db.users.get(Long.parseLong(to)) : null;
		if (receiver == null || receiver.uid == u.uid)
			return fail("收款人不存在");
		settle(r.db);
		BigDecimal balance = new BigDecimal(u.balance);
		if (balance.compareTo(price) < 0)
			return fail("余额不足，请先充值");
		u.balance = money(balance.subtract(price));
		Store.RedPack rp = new Store.RedPack();
		rp.id = r.db.nextId();
		rp.uid = u.uid;
		rp.receiverUid = receiver.uid;
		rp.amount = money(price);
		rp.comment = r.p("comment");
		rp.time = Store.now();
		r.db.redPacks.add(rp);
		return ok("data", Json.obj("recharge_id", String.valueOf(rp.id), "amount", rp.amount));
	}

	/**
	 * HttpRequestAPI.viewRedPack: auth, record_id, dry_run → data.info {is_discard, is_del (1
	 * while it waits), amount, update_time}, data.receiver {realname, gender, url}. Without
	 * dry_run=1 the receiver takes the packet into his balance.
	 */
	static Object check(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		settle(r.db);
		Store.RedPack rp = null;
		for (Store.RedPack p : r.db.redPacks)
			if (String.valueOf(p.id).equals(r.p("record_id")))
				rp = p;
		if (rp == null || (rp.uid != u.uid && rp.receiverUid != u.uid))
			return fail("红包不存在");
		if (!r.p("dry_run").equals("1") && rp.receiverUid == u.uid && rp.acceptTime == 0 && !rp.discarded) {
			rp.acceptTime = Store.now();
			u.balance = money(new BigDecimal(u.balance).add(new BigDecimal(rp.amount)));
		}
		Store.User receiver = r.db.users.get(rp.receiverUid);
		return ok("data", Json.obj(
				"info", Json.obj(
						"id", String.valueOf(rp.id),
						"is_discard", rp.discarded ? 1 : 0,
						"is_del", rp.acceptTime == 0 ? 1 : 0,
						"amount", rp.amount,
						"comment", rp.comment,
						"create_time", rp.time,
						"update_time", rp.acceptTime == 0 ? rp.time : rp.acceptTime),
				"receiver", Json.obj(
						"user_id", String.valueOf(receiver.uid),
						"realname", receiver.realname,
						"gender", receiver.gender,
						"url", r.abs(receiver.avatar))));
	}

	/** Gives every packet left untaken for a day back to its sender. */
	static void settle(Store db) {
		for (Store.RedPack rp : db.redPacks) {
			if (rp.acceptTime == 0 && !rp.discarded && Store.now() - rp.time >= LIFETIME) {
				rp.discarded = true;
				Store.User sender = db.users.get(rp.uid);
				sender.balance = money(new BigDecimal(sender.balance).add(new BigDecimal(rp.amount)));
			}
		}
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
