/*
 * Stand-in backend: today's recipe ("food combo") and the meals eaten from it.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FoodApi {

	private FoodApi() {
	}

	/** Portions the app offers (AddDietRecordActivity's wheel). */
	static final double MIN_COUNT = 0.5, MAX_COUNT = 2.0;

	/**
	 * HttpRequestAPI.getFoodCombodyList: auth → {"status":1,"combo":{…}}, a combo of the catalogue
	 * picked at random; asked again ("换一换") it gives another than the user's current one.
	 */
	static Object randomCombo(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		if (r.db.foodCombos.isEmpty())
			return fail("暂无菜谱");
		String current = r.db.currentCombo.get(u.uid);
		List<Map<String, Object>> choice = new ArrayList<>();
		for (Map<String, Object> c : r.db.foodCombos)
			if (!Store.str(c.get("id")).equals(current))
				choice.add(c);
		if (choice.isEmpty())
			choice.addAll(r.db.foodCombos);
		Map<String, Object> combo = choice.get(Store.RANDOM.nextInt(choice.size()));
		r.db.currentCombo.put(u.uid, Store.str(combo.get("id")));
		return Json.obj("status", 1, "combo", combo);
	}

	/**
	 * HttpRequestAPI.upLoadCombody: auth, period (a meal of the combo), count (portion), combo_id →
	 * {"status":1}; the meal is kept with its energy (the meal's share of the combo's kcal × count).
	 */
	static Object uploadRecord(Req r) {
		Store.User u = r.user();
		if (u == null)
			return fail("请先登录");
		Map<String, Object> combo = combo(r.db, r.p("combo_id"));
		if (combo == null)
			return fail("菜谱不存在");
		String period = r.p("period");
		if (!((List<?>) combo.get("meals_consequence")).contains(period))
			return fail("菜谱中没有这一餐");
		double count;
		try {
			count = Double.parseDouble(r.p("count"));
		} catch (NumberFormatException e) {
			return fail("份量不正确");
		}
		if (count < MIN_COUNT || count > MAX_COUNT)
			return fail("份量不正确");
		Map<String, Object> rec = Json.obj("id", r.db.nextId(), "uid", u.uid, "combo_id", Store.str(combo.get("id")),
				"period", period, "count", count, "energy", mealEnergy(combo, period) * count, "time", Store.now());
		r.db.foodRecords.add(rec);
		return Json.obj("status", 1, "message", "");
	}

	static Map<String, Object> combo(Store db, String id) {
		for (Map<String, Object> c : db.foodCombos)
			if (Store.str(c.get("id")).equals(id))
				return c;
		return null;
	}

	/** kcal of one portion of a meal: its energy rate (%) of the combo's total (nutrition id 1). */
	@SuppressWarnings("unchecked")
	static double mealEnergy(Map<String, Object> combo, String period) {
		double total = 0;
		for (Object o : (List<Object>) combo.get("nutritions")) {
			Map<String, Object> n = (Map<String, Object>) o;
			if (Store.str(n.get("id")).equals("1"))
				total = Double.parseDouble(Store.str(n.get("quantity")));
		}
		String rate = Store.str(combo.get(period + "_energy_rate"));
		return rate.isEmpty() ? 0 : Double.parseDouble(rate) * total / 100;
	}

	private static Map<String, Object> fail(String message) {
		return Json.obj("status", 0, "message", message);
	}
}
