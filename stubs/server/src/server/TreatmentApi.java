/*
 * Stand-in backend: the third-party conditioning-plan service (HttpManager.etreatment), which
 * gives a day's intake and burn and diet and sport advice from the body figures the app sends.
 *
 * The intake is the standard weight ((height - 100) x 0.9 for men, x 0.85 for women) times the
 * kcal per kg that the activity level a (1 light, 2 moderate, 3 heavy) and the BMI band ask for,
 * a tenth less from 50 years on; the burn is a few kcal per kg of the weight, more for a high BMI.
 */
package server;

final class TreatmentApi {

	private TreatmentApi() {
	}

	/** kcal per kg of standard weight: rows underweight, normal, overweight; columns a = 1, 2, 3. */
	private static final int[][] KCAL_PER_KG = { { 35, 40, 45 }, { 30, 35, 40 }, { 25, 30, 35 } };
	/** kcal burnt by sport per kg of weight, by BMI band. */
	private static final int[] BURN_PER_KG = { 2, 3, 5 };

	/**
	 * EyishengAPI.getTreatment: id, mobile, a, gender (1 male, 2 female), age, height (cm),
	 * weight (kg), … → UserID, InCalorie, OutCalorie, TreatRemark; without a height or weight
	 * (-1) the answer has no UserID.
	 */
	static Object plan(Req r) {
		int height = (int) Store.num(r.p("height"));
		int weight = (int) Store.num(r.p("weight"));
		if (height <= 0 || weight <= 0)
			return Json.obj("Message", "缺少身高或体重");
		double bmi = weight / (height / 100.0 * height / 100.0);
		int band = bmi < 18.5 ? 0 : bmi < 24 ? 1 : 2;
		int a = Math.max(1, Math.min(3, (int) Store.num(r.p("a"))));
		int standard = (int) Math.round((height - 100) * ("2".equals(r.p("gender")) ? 0.85 : 0.9));
		double in = standard * KCAL_PER_KG[band][a - 1];
		if (r.p("age").matches("\\d+") && Integer.parseInt(r.p("age")) >= 50)
			in *= 0.9;
		int inCalorie = (int) Math.round(in / 10) * 10;
		int outCalorie = weight * BURN_PER_KG[band];
		String[] aim = { "体重低于标准约" + (standard - weight) + "公斤，三餐之外可加餐一次，多吃鱼、蛋、奶和豆制品",
				"体重在正常范围，保持现在的饮食量，荤素搭配",
				"体重高于标准约" + (weight - standard) + "公斤，少吃油炸食物和甜食，晚餐七分饱" };
		String remark = "1，每天饮食约" + inCalorie + "千卡：早餐" + inCalorie * 3 / 10 + "千卡，午餐" + inCalorie * 4 / 10
				+ "千卡，晚餐" + inCalorie * 3 / 10 + "千卡\r"
				+ "2，每天主食约" + Math.round(inCalorie * 0.55 / 4) + "克，蛋白质约" + Math.round(inCalorie * 0.15 / 4)
				+ "克，烹调油不超过25克\r"
				+ "3，" + aim[band] + "\r"
				+ "4，每天饮水约" + weight * 30 + "毫升，少喝含糖饮料\r"
				+ "关于增加运动量的建议\r"
				+ "1，每天运动消耗约" + outCalorie + "千卡，相当于快走约" + outCalorie / 4 + "分钟\r"
				+ "2，每周运动不少于5天，每次运动前后各活动5分钟\r";
		return Json.obj("UserID", r.p("id").isEmpty() ? r.p("mobile") : r.p("id"),
				"InCalorie", inCalorie, "OutCalorie", outCalorie, "TreatRemark", remark);
	}
}
