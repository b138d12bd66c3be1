/*
 * Stand-in backend: service packages and their orders (paid from the account balance), the
 * profile a package needs, the person bought for, top-up orders through WeChat pay (always
 * unpaid), gift cards, and the order, payment and red-packet lists.
 */
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Api.fail;
import static server.Api.ok;

final class OrderApi {

	static final long DAY = 24 * 3600;
	static final int PAGE = 10;

	private OrderApi() {
	}

	// ---------------------------------------------------------------- packages and prices

	/**
	 * HttpRequestAPI.getVipPackage: auth, uid (whom for) → data.package_promos[].package_info,
	 * with user_package_times.end_time (annual) or ncd_user_package.end_time (chronic disease):
	 * when the new period starts, i.e. when the current one ends, or now.
	 */
	static Object packages(Req r) {
		if (r.user() == null)
			return fail("请先登录");
		Store.User m = patient(r, r.p("uid"));
		if (m == null)
			return fail("用户不存在");
		long now = Store.now();
		List<Object> promos = new ArrayList<>();
		for (Map<String, Object> p : r.db.packages) {
			Map<String, Object> info = Json.obj(
					"id", Store.str(p.get("id")),
					"ncd_id", Store.num(p.get("ncd_id")),
					"title", Store.str(p.get("title")),
					"name", Store.str(p.get("name")),
					"add_title", Store.str(p.get("add_title")),
					"add_count", Store.str(p.get("add_count")),
					"total_fee", Store.str(p.get("total_fee")),
					"comment", Store.str(p.get("comment")));
			String ncd = Store.str(p.get("ncd_id"));
			if (ncd.equals("0")) {
				info.put("user_package_times", Json.obj("end_time", Math.max(m.endTime, now)));
			} else {
				CaseStore.Case c = r.db.ncd.caseOf(m.uid, ncd);
				info.put("ncd_user_package", Json.obj("end_time", Math.max(c == null ? 0 : c.planEnd, now)));
			}
			promos.add(Json.obj("package_info", info));
		}
		return ok("data", Json.obj("package_promos", promos));
	}

	/**
	 * HttpRequestAPI.checkNcdPrice: auth, uid → data {uid, catch_up_money, ncd_info [{id, name,
	 * years}]}: what makes the annual service last a full year from now, and the diseases the
	 * person has a case of, whose years of illness are known.
	 */
	static Object ncdPrice(Req r) {
		if (r.user() == null)
			return fail("请先登录");
		Store.User m = patient(r, r.p("uid"));
		if (m == null)
			return fail("用户不存在");
		List<Object> known = new ArrayList<>();
		for (CaseStore.Case c : r.db.ncd.casesOf(m.uid))
			known.add(Json.obj("id", c.ncdId, "name", r.db.ncd.ncds.get(c.ncdId).name, "years", c.years));
		return ok("data", Json.obj(
				"uid", String.valueOf(m.uid),
				"catch_up_money", catchUp(r.db, m).doubleValue(),
				"ncd_info", known));
	}

	/** Days the annual service lacks to last a full year from now (a day begun counts as left). */
	static int catchUpDays(Store.User m) {
		long left = Math.max(0, m.endTime - Store.now());
		return (int) Math.max(0, 365 - (left + DAY - 1) / DAY);
	}

	/** The annual price for each missing day, to the fen. */
	static BigDecimal catchUp(Store db, Store.User m) {
		Map<String, Object> annual = null;
		for (Map<String, Object> p : db.packages)
			if (Store.num(p.get("ncd_id")) == 0 && annual == null)
				annual = p;
		return new BigDecimal(Store.str(annual.get("total_fee"))).multiply(BigDecimal.valueOf(catchUpDays(m)))
				.divide(new BigDecimal(Store.str(annual.get("add_count"))), 2, RoundingMode.HALF_UP);
	}

	// ---------------------------------------------------------------- orders

	/**
	 * HttpRequestAPI.createPreOrder: auth, uid, doctor_uid, package_id (an annual package),
	 * payment_info, words → data [{id}]. The fee is the catalogue's; the caller's balance must
	 * cover it ("余额不足" sends the app to the top-up screen).
	 */
	static Object preOrder(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Store.User m = patient(r, r.p("uid"));
		if (m == null)
			return fail("用户不存在");
		Store.User doctor = doctor(r, r.p("doctor_uid"));
		if (doctor == null)
			return fail("请先选择医生");
		Map<String, Object> pack = pack(r.db, r.p("package_id"));
		if (pack == null || Store.num(pack.get("ncd_id")) != 0)
			return fail("服务包不存在");
		Store.Order o = order(r, u, m, doctor, 0);
		o.title = Store.str(pack.get("title"));
		o.packageIds.add(Store.str(pack.get("id")));
		o.fee = new BigDecimal(Store.str(pack.get("total_fee")));
		o.serviceDays = (int) Store.num(pack.get("add_count"));
		if (balance(u).compareTo(o.fee) < 0)
			return fail("账户余额不足，请先充值");
		r.db.orders.add(o);
		return ok("data", Json.arr(Json.obj("id", String.valueOf(o.id))));
	}

	/**
	 * HttpRequestAPI.ncdManageOrder: auth, uid, doctor_uid, ncd_package_ids "7,8,", ncd_years_id
	 * "28-3,13-1," (years of illness the server lacks), payment_info, words → data {status
	 * "true", payment_details [{pre_order_id}]}. The fee is the catch-up of the annual service
	 * plus the packs' prices.
	 */
	static Object ncdOrder(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Store.User m = patient(r, r.p("uid"));
		if (m == null)
			return fail("用户不存在");
		Store.User doctor = doctor(r, r.p("doctor_uid"));
		if (doctor == null)
			return fail("请先选择医生");
		Map<String, String> years = new LinkedHashMap<>();
		for (String item : r.p("ncd_years_id").split(",")) {
			if (item.isEmpty())
				continue;
			String[] kv = item.split("-");
			if (kv.length != 2 || !kv[1].matches("\\d{1,3}"))
				return fail("患病时长填写有误");
			years.put(kv[0], String.valueOf(Integer.parseInt(kv[1])));
		}
		Store.Order o = order(r, u, m, doctor, 5);
		o.catchUpDays = catchUpDays(m);
		o.fee = catchUp(r.db, m);
		List<String> titles = new ArrayList<>();
		for (String id : r.p("ncd_package_ids").split(",")) {
			if (id.isEmpty())
				continue;
			Map<String, Object> pack = pack(r.db, id);
			if (pack == null || Store.num(pack.get("ncd_id")) == 0)
				return fail("服务包不存在");
			String ncd = Store.str(pack.get("ncd_id"));
			if (r.db.ncd.caseOf(m.uid, ncd) == null && !years.containsKey(ncd))
				return fail("请填写" + Store.str(pack.get("name")) + "患病时长");
			o.packageIds.add(id);
			titles.add(Store.str(pack.get("title")));
			o.fee = o.fee.add(new BigDecimal(Store.str(pack.get("total_fee"))));
			o.serviceDays = (int) Store.num(pack.get("add_count"));
		}
		if (o.packageIds.isEmpty())
			return fail("请选择慢病管理方案服务包");
		if (balance(u).compareTo(o.fee) < 0)
			return fail("账户余额不足，请先充值");
		o.ncdYears.putAll(years);
		o.title = String.join("、", titles);
		r.db.orders.add(o);
		return ok("data", Json.obj("status", "true", "payment_details",
				Json.arr(Json.obj("pre_order_id", String.valueOf(o.id), "fee", money(o.fee)))));
	}

	/** HttpRequestAPI.orderSearch: auth, detail_id (an annual pre-order) → paid from the balance. */
	static Object payPreOrder(Req r) {
		return pay(r, r.p("detail_id"), 0);
	}

	/** HttpRequestAPI.ncdManagePreOrder: auth, pre_order_id → paid from the balance. */
	static Object payNcdOrder(Req r) {
		return pay(r, r.p("pre_order_id"), 5);
	}

	/**
	 * Takes the fee from the payer's balance and opens the service: the annual one from its end
	 * (or now) for the package's days; a disease pack likewise the plan of the person's case of
	 * that disease (opened with the years given when there is none), with the pack's reward,
	 * after the annual service was made to last a full year. The order then waits for the doctor.
	 */
	private static Object pay(Req r, String id, int type) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Store.Order o = find(r.db, id);
		if (o == null || o.type != type || o.payerUid != u.uid)
			return fail("订单不存在");
		if (o.transStatus != 0)
			return fail("订单已处理");
		BigDecimal balance = balance(u);
		if (balance.compareTo(o.fee) < 0)
			return fail("账户余额不足，请先充值");
		long now = Store.now();
		u.balance = money(balance.subtract(o.fee));
		o.transStatus = 1;
		o.paidTime = now;
		Store.User m = r.db.users.get(o.uid);
		if (type == 0) {
			o.effectTime = Math.max(m.endTime, now);
			m.endTime = o.effectTime + o.serviceDays * DAY;
		} else {
			m.endTime = Math.max(m.endTime, now) + o.catchUpDays * DAY;
			o.effectTime = now;
			for (String pid : o.packageIds) {
				Map<String, Object> pack = pack(r.db, pid);
				String ncd = Store.str(pack.get("ncd_id"));
				CaseStore.Case c = r.db.ncd.caseOf(m.uid, ncd);
				if (c == null)
					c = CaseApi.newCase(r.db, m.uid, ncd, o.ncdYears.getOrDefault(ncd, ""));
				if (c.planEnd < now)
					c.planStart = now;
				c.planEnd = Math.max(c.planEnd, now) + o.serviceDays * DAY;
				c.planTotal = Store.str(pack.get("reward"));
			}
		}
		m.updateTime = now;
		Server.log("order " + o.id + " paid " + money(o.fee) + " from the balance of uid " + u.uid);
		return ok("message", "支付成功", "data", Json.obj("id", String.valueOf(o.id), "pay_status", "paid"));
	}

	// ---------------------------------------------------------------- profile and the person bought for

	/**
	 * HttpRequestAPI.addPatientInfo: auth, data (JSON: province, city, district, birth, marital,
	 * is_alone, allergy_data {…}) — the profile a service package needs.
	 */
	@SuppressWarnings("unchecked")
	static Object patientInfo(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Map<String, Object> d = (Map<String, Object>) Json.parse(r.p("data"));
		String province = Store.str(d.get("province")), city = Store.str(d.get("city")),
				district = Store.str(d.get("district"));
		if (!r.db.areas.containsKey(province) || !r.db.areas.containsKey(city) || !r.db.areas.containsKey(district))
			return fail("请选择所在地区");
		if (!Store.str(d.get("birth")).matches("\\d{4}-\\d{2}-\\d{2}"))
			return fail("请选择出生日期");
		u.province = province;
		u.city = city;
		u.district = district;
		u.provinceName = r.db.areas.get(province);
		u.cityName = r.db.areas.get(city);
		u.districtName = r.db.areas.get(district);
		u.birth = Store.str(d.get("birth"));
		u.marital = Store.str(d.get("marital"));
		u.isAlone = Store.str(d.get("is_alone"));
		Map<String, Object> allergy = (Map<String, Object>) d.get("allergy_data");
		if (allergy != null)
			for (String k : u.allergy.keySet())
				u.allergy.put(k, Store.str(allergy.get(k)));
		u.updateTime = Store.now();
		return ok("message", "保存成功");
	}

	/**
	 * HttpRequestAPI.checkPhone: telphone_or_uid → data {user_id, realname, username, gender,
	 * avatar, is_perfect}; status "false" when no patient has it.
	 */
	static Object checkPhone(Req r) {
		Store.User m = patient(r, r.p("telphone_or_uid"));
		if (m == null)
			return Json.obj("status", "false", "message", "用户不存在");
		return ok("data", Json.obj(
				"user_id", String.valueOf(m.uid),
				"realname", m.realname,
				"username", m.username,
				"gender", String.valueOf(m.gender),
				"avatar", Views.abs(r, m.avatar),
				"is_perfect", Views.perfect(m) ? 1 : 0));
	}

	/**
	 * HttpRequestAPI.payRegister: auth, mobile, realname, sex, password — registers a family
	 * member to buy for; answers data.info.patient_info.user_id, or data.message.
	 */
	static Object payRegister(Req r) {
		Store.User u = r.user();
		if (u == null)
			return refused("请先登录");
		String mobile = r.p("mobile");
		String password = r.params.getOrDefault("password", "");
		if (!mobile.matches("1\\d{10}"))
			return refused("请输入正确的手机号");
		if (r.db.userByLogin(mobile) != null)
			return refused("该手机号已注册，请添加老用户");
		if (r.p("realname").isEmpty())
			return refused("请输入姓名");
		if (password.length() < 6 || password.length() > 16)
			return refused("密码长度应为6-16位");
		Store.User m = r.db.newUser();
		m.mobile = mobile;
		m.username = mobile;
		m.realname = r.p("realname");
		m.gender = r.p("sex").equals("2") ? 2 : 1;
		m.setPassword(password);
		Store.Family f = new Store.Family();
		f.id = r.db.nextId();
		f.uid = u.uid;
		f.memberUid = m.uid;
		r.db.families.add(f);
		return ok("data", Json.obj("info", Json.obj("patient_info", Json.obj("user_id", String.valueOf(m.uid)))));
	}

	private static Object refused(String message) {
		return Json.obj("status", "fail", "message", message, "data", Json.obj("message", message));
	}

	// ---------------------------------------------------------------- top-up through WeChat pay

	/**
	 * HttpRequestAPI.payAcount: auth, total_fee, beneficiary, order_type → an unpaid top-up
	 * order and the WeChat pay request for it (out_trade_no, partnerid, prepayid, noncestr,
	 * timestamp, package, sign).
	 */
	static Object topUp(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		String fee = r.p("total_fee");
		if (!fee.matches("\\d{1,6}(\\.\\d{1,2})?") || new BigDecimal(fee).signum() <= 0)
			return fail("充值金额有误");
		Store.User m = r.p("beneficiary").isEmpty() ? u : patient(r, r.p("beneficiary"));
		if (m == null)
			return fail("用户不存在");
		Store.Order o = order(r, u, m, null, 1);
		o.title = "账户充值";
		o.fee = new BigDecimal(fee);
		o.outTradeNo = "WX" + o.time + o.id;
		r.db.orders.add(o);
		String nonce = Store.hex(8), prepay = "wx" + Store.hex(12), stamp = String.valueOf(o.time);
		return ok("data", Json.obj(
				"out_trade_no", o.outTradeNo,
				"partnerid", "1000000001",
				"prepayid", prepay,
				"noncestr", nonce,
				"timestamp", stamp,
				"package", "Sign=WXPay",
				"sign", Store.sha256(prepay + nonce + stamp + o.outTradeNo).substring(0, 32).toUpperCase()));
	}

	/** HttpRequestAPI.queryPayResult: auth, out_trade_no → always unpaid (billing stand-in). */
	static Object payResult(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		for (Store.Order o : r.db.orders)
			if (o.type == 1 && o.payerUid == u.uid && o.outTradeNo.equals(r.p("out_trade_no")))
				return Json.obj("status", "unpaid", "message", "未支付",
						"data", Json.obj("out_trade_no", o.outTradeNo, "pay_status", "unpaid"));
		return fail("订单不存在");
	}

	/** HttpRequestAPI.cancelOrder: auth, order_id — an unpaid top-up of the caller. */
	static Object cancel(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Store.Order o = find(r.db, r.p("order_id"));
		if (o == null || o.type != 1 || o.payerUid != u.uid)
			return fail("订单不存在");
		if (o.transStatus != 0)
			return fail("订单不能取消");
		o.transStatus = 3;
		return ok("message", "订单已取消");
	}

	// ---------------------------------------------------------------- gift cards

	/** HttpRequestAPI.checkGiftCard: auth, card_no → data {card_no, amount, status, expire_time, use_time}. */
	static Object checkGiftCard(Req r) {
		if (r.user() == null)
			return fail("请先登录");
		Store.GiftCard c = r.db.giftCards.get(r.p("card_no").toUpperCase());
		if (c == null)
			return fail("礼品卡不存在");
		return ok("data", card(c));
	}

	/** HttpRequestAPI.openGift: auth, uid, gift_card_no — the card's amount goes to the balance, once. */
	static Object openGift(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Store.User m = r.p("uid").isEmpty() ? u : patient(r, r.p("uid"));
		if (m == null)
			return fail("用户不存在");
		Store.GiftCard c = r.db.giftCards.get(r.p("gift_card_no").toUpperCase());
		if (c == null)
			return fail("礼品卡不存在");
		if (c.usedBy != 0)
			return fail("该礼品卡已使用");
		if (c.expireTime <= Store.now())
			return fail("该礼品卡已过期");
		c.usedBy = m.uid;
		c.useTime = Store.now();
		m.balance = money(balance(m).add(new BigDecimal(c.amount)));
		Store.Order o = order(r, u, m, null, 6);
		o.title = "礼品卡";
		o.fee = new BigDecimal(c.amount);
		o.giftCardNo = c.cardNo;
		o.transStatus = 1;
		o.paidTime = c.useTime;
		r.db.orders.add(o);
		return ok("message", c.amount + "元已存入账户余额");
	}

	/** HttpRequestAPI.getGiftCard: auth, uid, page → data.data: the cards the user redeemed. */
	static Object giftCards(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		List<Object> cards = new ArrayList<>();
		for (Store.GiftCard c : r.db.giftCards.values())
			if (c.usedBy == u.uid)
				cards.add(card(c));
		return ok("data", Json.obj("data", page(cards, r.p("page"))));
	}

	private static Map<String, Object> card(Store.GiftCard c) {
		return Json.obj("card_no", c.cardNo, "amount", c.amount, "status", c.usedBy == 0 ? 0 : 1,
				"expire_time", c.expireTime, "use_time", c.useTime);
	}

	// ---------------------------------------------------------------- lists

	/**
	 * HttpRequestAPI.getMenZhenRecords: auth, uid, page → data.data: the caller's orders (as payer
	 * or as the one served), newest first: paid service orders, top-ups, gift cards.
	 */
	static Object records(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		List<Object> rows = new ArrayList<>();
		for (int k = r.db.orders.size() - 1; k >= 0; k--) {
			Store.Order o = r.db.orders.get(k);
			if ((o.payerUid != u.uid && o.uid != u.uid) || ((o.type == 0 || o.type == 5) && o.transStatus != 1))
				continue;
			Store.User payer = r.db.users.get(o.payerUid);
			Store.User doctor = r.db.users.get(o.doctorUid);
			Map<String, Object> row = Json.obj(
					"visiable_id", o.id,
					"type", o.type,
					"uid", o.uid,
					"payer_uid", o.payerUid,
					"visiable_time", o.time,
					"visiable_fee", o.fee.doubleValue(),
					"trans_status", o.transStatus,
					"visiable_title", o.title,
					"visiable_payer_mobile", payer.mobile,
					"visiable_payer_realname", payer.realname,
					"visiable_check_status", o.checkStatus,
					"visiable_out_of_time_status", 0,
					"visiable_payment_type", o.type == 1 ? 1 : 0);
			if (doctor != null)
				row.put("visiable_doctor_realname", doctor.realname);
			if (!o.outTradeNo.isEmpty())
				row.put("visiable_out_trade_no", o.outTradeNo);
			if (o.paidTime != 0 && (o.type == 0 || o.type == 5)) {
				row.put("visiable_service_buying_time", o.paidTime);
				row.put("visiable_service_effect_time", o.effectTime);
				row.put("visiable_service_day_count", o.serviceDays);
				row.put("visiable_catche_up_service_day_count", o.catchUpDays);
			}
			if (o.type == 6)
				row.put("details", Json.obj("gift_cards_no", o.giftCardNo));
			rows.add(row);
		}
		return ok("data", Json.obj("data", page(rows, r.p("page"))));
	}

	/**
	 * HttpRequestAPI.GetRedEnvelop: auth, page → data.info: the tips the caller sent, newest
	 * first {doctorName, doctorAvatar, doctorRole, discard, status (1 not yet taken), acount, date}.
	 */
	static Object redPacks(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		List<Object> rows = new ArrayList<>();
		for (int k = r.db.redPacks.size() - 1; k >= 0; k--) {
			Store.RedPack p = r.db.redPacks.get(k);
			if (p.uid != u.uid)
				continue;
			Store.User d = r.db.users.get(p.receiverUid);
			rows.add(Json.obj(
					"doctorName", d.realname,
					"doctorAvatar", Views.abs(r, d.avatar),
					"doctorRole", d.doctor == null ? 0 : d.doctor.role,
					"discard", p.discarded ? 1 : 0,
					"status", p.acceptTime != 0 ? 0 : 1,
					"acount", p.amount,
					"date", p.time));
		}
		return ok("data", Json.obj("info", page(rows, r.p("page"))));
	}

	// ---------------------------------------------------------------- what getUserInfo shows

	/** Paid service orders for the user still waiting for their doctor (check_queue). */
	static int waiting(Store db, Store.User u) {
		int n = 0;
		for (Store.Order o : db.orders)
			if (o.uid == u.uid && isWaiting(o))
				n++;
		return n;
	}

	/** A paid service order the doctor has not confirmed yet. */
	static boolean isWaiting(Store.Order o) {
		return (o.type == 0 || o.type == 5) && o.transStatus == 1 && o.checkStatus == 0;
	}

	/** Whether one of the user's waiting orders has a doctor chosen (isSelectedDoctor). */
	static boolean doctorChosen(Store db, Store.User u) {
		for (Store.Order o : db.orders)
			if (o.uid == u.uid && isWaiting(o) && o.doctorUid != 0)
				return true;
		return false;
	}

	/** frozen: what the user paid for service orders still waiting for their doctor. */
	static String frozen(Store db, Store.User u) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Store.Order o : db.orders)
			if (o.payerUid == u.uid && isWaiting(o))
				sum = sum.add(o.fee);
		return money(sum);
	}

	/** payment_records.data: what the user paid from the balance {payment_type, total_fee, payment_time}. */
	static List<Object> payments(Store db, Store.User u) {
		List<Object> list = new ArrayList<>();
		for (Store.Order o : db.orders)
			if (o.payerUid == u.uid && (o.type == 0 || o.type == 5) && o.transStatus == 1)
				list.add(Json.obj("payment_type", "0", "total_fee", money(o.fee), "payment_time", String.valueOf(o.paidTime)));
		return list;
	}

	// ---------------------------------------------------------------- helpers

	/** A patient account by uid or mobile. */
	private static Store.User patient(Req r, String key) {
		Store.User m = key.matches("\\d{1,10}") ? r.db.users.get(Long.parseLong(key)) : r.db.userByLogin(key);
		return m == null || m.modelid != Store.PATIENT ? null : m;
	}

	private static Store.User doctor(Req r, String uid) {
		Store.User d = uid.matches("\\d+") ? r.db.users.get(Long.parseLong(uid)) : null;
		return d == null || d.doctor == null ? null : d;
	}

	private static Map<String, Object> pack(Store db, String id) {
		for (Map<String, Object> p : db.packages)
			if (Store.str(p.get("id")).equals(id))
				return p;
		return null;
	}

	private static Store.Order order(Req r, Store.User payer, Store.User m, Store.User doctor, int type) {
		Store.Order o = new Store.Order();
		o.id = r.db.nextId();
		o.type = type;
		o.payerUid = payer.uid;
		o.uid = m.uid;
		o.doctorUid = doctor == null ? 0 : doctor.uid;
		o.words = r.p("words");
		o.time = Store.now();
		return o;
	}

	private static Store.Order find(Store db, String id) {
		for (Store.Order o : db.orders)
			if (String.valueOf(o.id).equals(id))
				return o;
		return null;
	}

	static BigDecimal balance(Store.User u) {
		return new BigDecimal(u.balance);
	}

	/** "720", "719.5": how the balance and fees are written. */
	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static List<Object> page(List<Object> rows, String page) {
		int p = page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
		int from = Math.min(rows.size(), (p - 1) * PAGE);
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
	}
}
