/*
 * Stand-in backend, test API: what other people and other flows leave on the server for the
 * chronic-disease screens — a doctor bound by a bought package, an open service or disease plan,
 * money on the balance, advice written in the doctor's app — and a look at the stored data.
 * Called from test setup only; no screen of the app reaches it.
 */
package server;

import java.math.BigDecimal;
import java.util.function.Function;

public final class CaseSetup {

	private CaseSetup() {
	}

	private static Store.User user(Store db, String mobile) {
		Store.User u = db.userByLogin(mobile);
		if (u == null)
			throw new IllegalArgumentException("no account " + mobile);
		return u;
	}

	/** The doctor takes the patient on, as in the doctor's app: his doctor now, the orders waiting for him confirmed. */
	public static void bindDoctor(String mobile, String doctorMobile) {
		Store db = Server.store();
		synchronized (db) {
			Store.User u = user(db, mobile), d = user(db, doctorMobile);
			u.doctorUid = d.uid;
			for (Store.Order o : db.orders)
				if (o.uid == u.uid && o.doctorUid == d.uid && OrderApi.isWaiting(o))
					o.checkStatus = 1;
		}
	}

	/** The paid service runs for the given days from now. */
	public static void openService(String mobile, int days) {
		Store db = Server.store();
		synchronized (db) {
			user(db, mobile).endTime = Store.now() + days * 86400L;
		}
	}

	/** A management plan bought for the patient's case of the disease. */
	public static void openPlan(String mobile, String ncdId, int days, String rewardTotal) {
		Store db = Server.store();
		synchronized (db) {
			CaseStore.Case c = db.ncd.caseOf(user(db, mobile).uid, ncdId);
			c.planStart = Store.now();
			c.planEnd = c.planStart + days * 86400L;
			c.planTotal = rewardTotal;
		}
	}

	/** Money put on the balance (a top-up or a gift card). */
	public static void credit(String mobile, String amount) {
		Store db = Server.store();
		synchronized (db) {
			Store.User u = user(db, mobile);
			u.balance = new BigDecimal(u.balance).add(new BigDecimal(amount)).stripTrailingZeros().toPlainString();
		}
	}

	/**
	 * The patient's doctor writes advice on the case (with a referral when department is not
	 * empty, and a consultation proposal when asked); the patient gets a message of it.
	 *
	 * @return the advice id
	 */
	public static long advise(String mobile, String ncdId, String proposal, String department, boolean consultation) {
		Store db = Server.store();
		synchronized (db) {
			Store.User u = user(db, mobile);
			Store.User d = db.users.get(u.doctorUid);
			CaseStore.Advice a = new CaseStore.Advice();
			a.id = db.nextId();
			a.uid = u.uid;
			a.doctorUid = d.uid;
			a.ncdId = ncdId;
			a.proposal = proposal;
			a.department = department;
			if (!department.isEmpty()) {
				a.advanceCheck = "血常规、尿常规";
				a.applyNotes = "携带近三个月的检查结果";
			}
			if (consultation) {
				a.consultationId = db.nextId();
				a.consultation = "proposed";
			}
			a.time = Store.now();
			Store.Message m = new Store.Message();
			m.id = db.nextId();
			m.uid = u.uid;
			m.content = d.realname + "医生给您的" + db.ncd.ncds.get(ncdId).name + "提出了新的管理建议";
			m.redirectUrl = "/index.php/notification/view/id/" + m.id;
			m.time = a.time;
			db.messages.add(m);
			a.messageId = m.id;
			db.ncd.advices.add(a);
			return a.id;
		}
	}

	/** Reads the stored data (the chronic-disease part is Store.ncd). */
	public static <T> T read(Function<Store, T> f) {
		Store db = Server.store();
		synchronized (db) {
			return f.apply(db);
		}
	}
}
