/*
 * Caches one number, the daily intake target in kcal, in a static field. init looks up the login
 * user's health plans in the local user database and reads food_target from the first plan's JSON
 * detail. getConsumeTarget returns whatever the last init left, or the default if init never ran.
 */
package com.galriza.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galriza.app.InWatchApp;
import com.galriza.app.data.user.HealthPlanDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.model.HealthPlan;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取登录用户健康计划中的每日目标
 */
public class HealthPlanUtil {

	/** 没有健康计划或计划内容无法解析时的默认摄入目标(大卡) */
	private static final int DEFAULT_FOOD_TARGET = 1921;

	private static int foodTarget = DEFAULT_FOOD_TARGET;

	/**
	 * 从本地库载入登录用户的健康计划，取第一条计划的 food_target
	 */
	public static void init(Context context) {
		// Reset first, so a user without a plan, or with an unparsable one, gets the default
		// rather than the value from an earlier init.
		foodTarget = DEFAULT_FOOD_TARGET;
		List<HealthPlan> healthPlans = UserDaoMaster.getDefaultDaoSessionForUser(context).getHealthPlanDao()
				.queryBuilder().where(HealthPlanDao.Properties.Uid.eq(InWatchApp.app.getLoginUser().furuiId)).list();
		if (healthPlans != null && healthPlans.size() > 0) {
			String detail = healthPlans.get(0).getDetail();
			if (!TextUtils.isEmpty(detail)) {
				try {
					// getInt throws when food_target is missing or not a number, which leaves the
					// default from the reset above.
					foodTarget = new JSONObject(detail).getInt("food_target");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 每日摄入目标(大卡)
	 */
	public static int getConsumeTarget() {
		return foodTarget;
	}
}
