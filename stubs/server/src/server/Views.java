/*
 * Stand-in backend: the JSON views of stored rows that several endpoints share, with the keys
 * the app reads.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Views {

	private Views() {
	}

	/** A stored path made absolute on the request's main host (kept as is without a request). */
	static String abs(Req r, String stored) {
		return r == null ? stored : r.abs(stored);
	}

	/** The login user as getUserInfo's "result" (read by InWatchApp.refreshUserInfo). */
	static Map<String, Object> user(Req r, Store.User u) {
		Store db = r == null ? null : r.db;
		Store.User doctor = db == null || u.doctorUid == 0 ? null : db.users.get(u.doctorUid);
		List<Object> ncdCase = new ArrayList<>();
		List<Object> ncdList = new ArrayList<>();
		if (db != null)
			for (CaseStore.Case c : db.ncd.casesOf(u.uid)) {
				String name = db.ncd.ncds.get(c.ncdId).name;
				ncdList.add(Json.obj("ncd_id", c.ncdId, "ncd_name", name, "years", c.years));
				// the disease plans in force (MoreActivity's plan dialog)
				if (c.planEnd > Store.now())
					ncdCase.add(Json.obj("ncd_id", c.ncdId, "ncd_name", name, "start_time", c.planStart,
							"end_time", c.planEnd, "total", c.planTotal, "amount", c.planAmount));
			}
		Map<String, Object> view = Json.obj(
				"user_id", u.uid,
				"username", u.username,
				"realname", u.realname,
				"mobile", u.mobile,
				"email", u.email,
				"gender", u.gender,
				"birth", u.birth,
				"height", u.height,
				"weight", u.weight,
				// null (read as the text "null") makes the app ask getUserAvatar.
				"avatar", u.avatar.isEmpty() ? null : abs(r, u.avatar),
				"balance", u.balance,
				"frozen", db == null ? "0" : OrderApi.frozen(db, u),
				"end_time", u.endTime,
				"free_registration_number", 0,
				"credit_total", u.creditTotal,
				"continue_times", u.continueTimes,
				"checkIn", Store.today().equals(u.lastCheckIn) ? "1" : "0",
				"check_queue", db == null ? 0 : OrderApi.waiting(db, u),
				"isSelectedDoctor", db != null && OrderApi.doctorChosen(db, u),
				"is_bind_doctor", doctor == null ? 0 : 1,
				"province", u.province, "city", u.city, "district", u.district,
				"provinceName", u.provinceName, "cityName", u.cityName, "districtName", u.districtName,
				"marital", u.marital,
				"is_alone", u.isAlone,
				"allergy_data", u.allergy,
				"ncd_case", ncdCase,
				"ncd_list", ncdList,
				"doctor", doctor == null ? null : doctor(r, doctor),
				"payment_records", Json.obj("data", db == null ? new ArrayList<>() : OrderApi.payments(db, u)),
				"create_time", u.createTime,
				"update_time", u.updateTime);
		// height and weight stay out until they are set: the app reads a missing one as -1
		if (u.height == 0)
			view.remove("height");
		if (u.weight == 0)
			view.remove("weight");
		return view;
	}

	/** A doctor (DoctorInfo keys). */
	static Map<String, Object> doctor(Req r, Store.User d) {
		Store.Doctor p = d.doctor;
		int patients = p == null ? 0 : p.patientCount;
		int queue = p == null ? 0 : p.queryCount;
		boolean applying = false;
		if (r != null) {
			for (Store.User u : r.db.users.values())
				if (u.doctorUid == d.uid)
					patients++;
			Store.User caller = r.user();
			for (Store.Order o : r.db.orders)
				if (o.doctorUid == d.uid && OrderApi.isWaiting(o)) {
					queue++;
					applying |= caller != null && o.uid == caller.uid;
				}
		}
		return Json.obj(
				"user_id", String.valueOf(d.uid),
				"realname", d.realname,
				"avatar", abs(r, d.avatar),
				"gender", d.gender,
				"mobile", d.mobile,
				"introduce", p == null ? "" : p.introduce,
				"unit_name", p == null ? "" : p.unitName,
				"latitude", p == null ? "" : p.latitude,
				"longitude", p == null ? "" : p.longitude,
				// metres from the caller; only the doctor list knows the caller's position
				"distance", "",
				"role", p == null ? 0 : p.role,
				"patientCount", patients,
				"allowPatientNum", p == null ? 0 : p.allowPatientNum,
				"queryCount", queue,
				"aplaying", applying);
	}

	/** A family link as familyList / homeInfo list it. */
	static Map<String, Object> family(Req r, Store.Family f) {
		Store.User m = r.db.users.get(f.memberUid);
		return Json.obj(
				"user_id", String.valueOf(m.uid),
				"realname", m.realname,
				"username", m.username,
				"avatar", abs(r, m.avatar),
				"gender", String.valueOf(m.gender),
				"is_child", f.child ? "1" : "0",
				"is_perfect", perfect(m) ? 1 : 0,
				"birth", m.birth,
				"status", f.status,
				"c_id", String.valueOf(f.id));
	}

	/** The profile a service pack needs (newui ServicePackActivity.checkInfo). */
	static boolean perfect(Store.User u) {
		return !u.province.isEmpty() && !u.city.isEmpty() && !u.district.isEmpty()
				&& !u.marital.isEmpty() && !u.isAlone.isEmpty();
	}
}
