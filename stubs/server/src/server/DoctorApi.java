/*
 * Stand-in backend: finding and choosing a doctor — the doctor list by area, name, diseases and
 * clinic, nearest first; the choice of a doctor for a waiting service order; the doctor's page.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Api.fail;
import static server.Api.ok;

final class DoctorApi {

	/** Rows per page of the doctor list. */
	static final int PAGE_SIZE = 10;

	private DoctorApi() {
	}

	/**
	 * HttpRequestAPI.getSuggestDoctorList: province, city, district (area codes), lng, lat,
	 * clinic ("1" = clinic doctors only), ncd_ids ("13,28,"), doctor_name, page (from 1) →
	 * {"status":"1","data":[DoctorInfo…]}. The doctors of the city (of the province when the
	 * city is not known), one row per place a doctor works at, with its distance in metres,
	 * nearest first; rows without a distance last.
	 */
	static Object suggestDoctorList(Req r) {
		String city = r.p("city");
		String province = r.p("province");
		Set<String> ncds = new HashSet<>(Arrays.asList(r.p("ncd_ids").split(",")));
		ncds.remove("");
		double[] from = point(r.p("lat"), r.p("lng"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store.User d : r.db.users.values()) {
			Store.Doctor p = d.doctor;
			if (p == null)
				continue;
			if (!city.isEmpty() ? !city.equals(p.city) : province.isEmpty() || !province.equals(p.province))
				continue;
			if (!d.realname.contains(r.p("doctor_name")))
				continue;
			if (!p.ncdIds.containsAll(ncds))
				continue;
			if ("1".equals(r.p("clinic")) && !p.clinic)
				continue;
			List<String[]> places = new ArrayList<>();
			places.add(new String[] { p.latitude, p.longitude });
			places.addAll(p.places);
			for (String[] place : places) {
				Map<String, Object> row = Views.doctor(r, d);
				row.put("latitude", place[0]);
				row.put("longitude", place[1]);
				double[] at = point(place[0], place[1]);
				double metres = from == null || at == null ? -1 : metres(from, at);
				row.put("distance", metres < 0 ? "" : String.valueOf(Math.round(metres)));
				row.put("metres", metres);
				rows.add(row);
			}
		}
		rows.sort((a, b) -> {
			double x = (Double) a.get("metres"), y = (Double) b.get("metres");
			return x < 0 || y < 0 ? Boolean.compare(x < 0, y < 0) : Double.compare(x, y);
		});
		rows.forEach(row -> row.remove("metres"));
		int page = (int) Math.max(1, Store.num(r.p("page")));
		int start = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
		int end = Math.min(rows.size(), start + PAGE_SIZE);
		return Json.obj("status", "1", "data", new ArrayList<Object>(rows.subList(start, end)));
	}

	/**
	 * HttpRequestAPI.UpdateCheckDoctor: auth, order_id (the waiting order), doctor_uid → the
	 * doctor is recorded as the order's choice; he then has the member in his queue.
	 */
	static Object updateCheckDoctor(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Store.Order o = null;
		for (Store.Order x : r.db.orders)
			if (x.id == Store.num(r.p("order_id")) && OrderApi.isWaiting(x))
				o = x;
		if (o == null || o.uid != u.uid)
			return fail("订单不存在");
		Store.User d = r.db.users.get(Store.num(r.p("doctor_uid")));
		if (d == null || d.doctor == null)
			return fail("医生不存在");
		o.doctorUid = d.uid;
		return ok();
	}

	/** The doctor's profile page (/patient/mydoctor?auth=…&user_id=…), opened in the app's web view. */
	static Object profilePage(Req r) {
		Store.User d = r.db.users.get(Store.num(r.p("user_id")));
		if (d == null || d.doctor == null)
			return new Server.Raw(404, "text/html; charset=utf-8", "<html><body>医生不存在</body></html>"
					.getBytes(StandardCharsets.UTF_8));
		Map<String, Object> v = Views.doctor(r, d);
		String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(d.realname) + "</title></head><body>"
				+ "<h2>" + esc(d.realname) + "</h2><p>" + esc(d.doctor.unitName) + "</p>"
				+ "<p>" + esc(d.doctor.provinceName + d.doctor.cityName + d.doctor.districtName) + "</p>"
				+ "<p>会员 " + v.get("patientCount") + "/" + v.get("allowPatientNum") + "，排队 " + v.get("queryCount") + " 人</p>"
				+ "<p>" + esc(d.doctor.introduce) + "</p></body></html>";
		return new Server.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** {latitude, longitude} from text, or null when either is missing. */
	private static double[] point(String lat, String lng) {
		try {
			return new double[] { Double.parseDouble(lat), Double.parseDouble(lng) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres (haversine). */
	static double metres(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
