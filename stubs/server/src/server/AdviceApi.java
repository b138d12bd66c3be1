/*
 * Stand-in backend: the doctor's advice on a case, refusing a proposed consultation, ratings
 * with tips paid from the balance, and the user's messages.
 */
package server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.Api.fail;
import static server.Api.ok;

final class AdviceApi {

	private AdviceApi() {
	}

	static String date(String pattern, long seconds) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	/**
	 * HttpRequestAPI.doctorSuggestion: auth, ncd_id, notification_id (optional) → data {doctor,
	 * doctor_advise, transfer_treatment, consultation_id, is_consultation, is_evaluated}, or an
	 * empty data without advice. Reading it marks the advice and its message read.
	 */
	static Object advice(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		CaseStore db = r.db.ncd;
		CaseStore.Advice a = db.adviceOf(u.uid, r.p("ncd_id"));
		for (Store.Message m : r.db.messages)
			if (m.uid == u.uid && (String.valueOf(m.id).equals(r.p("notification_id")) || a != null && m.id == a.messageId))
				m.read = true;
		if (a == null)
			return ok("data", Json.obj());
		a.read = true;
		Store.User d = r.db.users.get(a.doctorUid);
		int patients = 0, consultations = 0, stars = 0, rated = 0;
		for (Store.User x : r.db.users.values())
			if (x.doctorUid == d.uid)
				patients++;
		for (CaseStore.Advice x : db.advices) {
			if (x.doctorUid != d.uid)
				continue;
			if (x.consultationId != 0)
				consultations++;
			CaseStore.Rating rt = db.rating(x.uid, "3", String.valueOf(x.id));
			if (rt != null) {
				stars += rt.stars;
				rated++;
			}
		}
		Map<String, Object> data = Json.obj(
				"doctor", Json.obj(
						"doctor_realname", d.realname,
						"doctor_avatar", r.abs(d.avatar),
						"rank", d.doctor != null && d.doctor.role == 4 ? "专科医生" : "医管家",
						"doctor_star", rated == 0 ? 0 : Math.round((float) stars / rated),
						"patient_count", String.valueOf(patients),
						"consultation_count", String.valueOf(consultations),
						"doctor_unit", d.doctor == null ? "" : d.doctor.unitName),
				"doctor_advise", Json.obj(
						"id", a.id,
						"create_date", date("yyyy-MM-dd", a.time),
						"proposal", a.proposal,
						"suggest_audio_arr", new ArrayList<>()),
				"transfer_treatment", a.department.isEmpty() ? null : Json.obj(
						"create_time", date("yyyy-MM-dd", a.time),
						"doctor", d.realname,
						"department", a.department,
						"advance_check", a.advanceCheck,
						"apply_notes", a.applyNotes),
				"consultation_id", a.consultationId,
				"is_consultation", a.consultation.equals("proposed") ? 1 : 0,
				"is_evaluated", db.rating(u.uid, "3", String.valueOf(a.id)) == null ? 0 : 1);
		return ok("data", data);
	}

	/** HttpRequestAPI.refuseConsultation: consultation_id (the caller by its session) → the proposal is refused. */
	static Object refuse(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		for (CaseStore.Advice a : r.db.ncd.advices) {
			if (a.uid != u.uid || a.consultationId == 0 || !String.valueOf(a.consultationId).equals(r.p("consultation_id")))
				continue;
			if (!a.consultation.equals("proposed"))
				return fail("该会诊已处理");
			a.consultation = "refused";
			return ok("message", "已拒绝会诊");
		}
		return fail("会诊不存在");
	}

	// ---------------------------------------------------------------- ratings

	/** HttpRequestAPI.DoctorProposal: auth, proposal_id (advice), stars 1-4, stars_comment, price (tip, may be ""). */
	static Object rateAdvice(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		CaseStore.Advice a = null;
		for (CaseStore.Advice x : r.db.ncd.advices)
			if (x.uid == u.uid && String.valueOf(x.id).equals(r.p("proposal_id")))
				a = x;
		if (a == null)
			return fail("医生建议不存在");
		return rate(r, u, "3", String.valueOf(a.id), a.doctorUid, 0);
	}

	/** HttpRequestAPI.ConsultationStars: auth, consutation_id, stars, stars_comment, price and the specialist's three. */
	static Object rateConsultation(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		CaseStore.Advice a = null;
		for (CaseStore.Advice x : r.db.ncd.advices)
			if (x.uid == u.uid && x.consultationId != 0 && String.valueOf(x.consultationId).equals(r.p("consutation_id")))
				a = x;
		if (a == null || a.consultation.equals("refused"))
			return fail("会诊不存在");
		int spec = stars(r.p("specialist_stars"));
		if (spec == 0)
			return fail("请对专科医生评价后提交");
		return rate(r, u, "0", String.valueOf(a.consultationId), a.doctorUid, spec);
	}

	/** HttpRequestAPI.DoctorTaskStars: auth, doctor_task_id (a self-diagnosis record), stars, stars_comment, price (to my doctor). */
	static Object rateTask(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		CaseStore.Ask a = null;
		for (CaseStore.Ask x : r.db.ncd.asks)
			if (x.uid == u.uid && !x.deleted && String.valueOf(x.id).equals(r.p("doctor_task_id")))
				a = x;
		if (a == null)
			return fail("问诊记录不存在");
		return rate(r, u, "1", String.valueOf(a.id), u.doctorUid, 0);
	}

	private static int stars(String s) {
		return s.matches("[1-4]") ? Integer.parseInt(s) : 0;
	}

	private static BigDecimal money(String s) {
		if (s.isEmpty())
			return BigDecimal.ZERO;
		try {
			BigDecimal d = new BigDecimal(s);
			return d.signum() < 0 || d.scale() > 2 ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Stores a rating once per target; the tips come off the balance (the doctor's share goes to
	 * the doctor's balance); too little balance → "余额不足".
	 */
	private static Object rate(Req r, Store.User u, String type, String referId, long doctorUid, int specStars) {
		CaseStore db = r.db.ncd;
		if (db.rating(u.uid, type, referId) != null)
			return fail("您已评价过");
		int stars = stars(r.p("stars"));
		if (stars == 0)
			return fail("请评价本次服务后再提交");
		BigDecimal tip = money(r.p("price"));
		BigDecimal specTip = money(r.p("specialist_price"));
		if (tip == null || specTip == null)
			return fail("打赏金额不正确");
		Store.User doctor = r.db.users.get(doctorUid);
		if (tip.signum() > 0 && doctor == null)
			return fail("暂无可打赏的医生");
		BigDecimal balance = new BigDecimal(u.balance);
		if (balance.compareTo(tip.add(specTip)) < 0)
			return fail("余额不足，请先充值");
		u.balance = balance.subtract(tip).subtract(specTip).stripTrailingZeros().toPlainString();
		if (tip.signum() > 0)
			doctor.balance = new BigDecimal(doctor.balance).add(tip).stripTrailingZeros().toPlainString();
		CaseStore.Rating x = new CaseStore.Rating();
		x.uid = u.uid;
		x.type = type;
		x.referId = referId;
		x.stars = stars;
		x.comment = r.p("stars_comment");
		x.price = r.p("price");
		x.specStars = specStars;
		x.specComment = r.p("specialist_comment");
		x.specPrice = r.p("specialist_price");
		x.time = Store.now();
		db.ratings.add(x);
		return ok("message", "评价成功");
	}

	/** HttpRequestAPI.SearchSatisfaction: auth, refer_id, type ("3" advice, "0" consultation, "1" ask) → the rating. */
	static Object findRating(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		CaseStore.Rating x = r.db.ncd.rating(u.uid, r.p("type"), r.p("refer_id"));
		if (x == null)
			return fail("暂无评价");
		return ok("data", Json.obj(
				"doctor_stars", x.stars,
				"doctor_comment", x.comment,
				"doctor_dashang_price", x.price,
				"specialist_stars", x.specStars,
				"specialist_comment", x.specComment,
				"specialist_dashang_price", x.specPrice));
	}

	// ---------------------------------------------------------------- messages

	/** HttpRequestAPI.queryMsgList: auth, page (from 1), page_size → data [{id, createtime, is_read, content, redirect_url}], newest first. */
	static Object messages(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		int page = r.p("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("page"))) : 1;
		int size = r.p("page_size").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("page_size"))) : 10;
		List<Store.Message> mine = new ArrayList<>();
		for (Store.Message m : r.db.messages)
			if (m.uid == u.uid)
				mine.add(0, m);
		List<Object> data = new ArrayList<>();
		for (int k = (page - 1) * size; k < Math.min(mine.size(), page * size); k++) {
			Store.Message m = mine.get(k);
			data.add(Json.obj(
					"id", String.valueOf(m.id),
					"createtime", date("yyyy-MM-dd HH:mm", m.time),
					"is_read", m.read ? "1" : "0",
					"content", m.content,
					"redirect_url", m.redirectUrl));
		}
		return ok("data", data);
	}

	/** HttpRequestAPI.updateMsgStatus: id (the caller by its session) → the message is read. */
	static Object readMessage(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		for (Store.Message m : r.db.messages)
			if (m.uid == u.uid && String.valueOf(m.id).equals(r.p("id"))) {
				m.read = true;
				return ok();
			}
		return fail("消息不存在");
	}

	/** For homeInfo: unread advice on any of the user's cases. */
	static int unreadAdvice(Store db, long uid) {
		for (CaseStore.Advice a : db.ncd.advices)
			if (a.uid == uid && !a.read && db.ncd.caseOf(uid, a.ncdId) != null)
				return 1;
		return 0;
	}
}
