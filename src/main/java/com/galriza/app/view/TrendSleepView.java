package com.galriza.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 睡眠趋势的汇总：目标(小时)、累计睡眠、日均睡眠(分钟，显示为几小时几分)和达标天数，
 * 取自趋势报告 JSON 的 target、total、avg、days；没有报告时显示 "--"。
 */
public class TrendSleepView extends LinearLayout {

	private TextView mTargetView, mTotalView, mAvgView, mDaysView;

	public TrendSleepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		mTargetView = addItem("目标(小时/天)");
		mTotalView = addItem("累计睡眠");
		mAvgView = addItem("日均睡眠");
		mDaysView = addItem("达标天数");
		setupView("");
	}

	private TextView addItem(String label) {
		LinearLayout item = new LinearLayout(getContext());
		item.setOrientation(VERTICAL);
		item.setGravity(Gravity.CENTER);
		TextView value = new TextView(getContext());
		value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		value.setGravity(Gravity.CENTER);
		TextView name = new TextView(getContext());
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		name.setGravity(Gravity.CENTER);
		name.setText(label);
		item.addView(value);
		item.addView(name);
		addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return value;
	}

	public void setupView(String report) {
		JSONObject json = null;
		if (!TextUtils.isEmpty(report)) {
			try {
				json = new JSONObject(report);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mTargetView.setText(value(json, "target"));
		mTotalView.setText(minutes(value(json, "total")));
		mAvgView.setText(minutes(value(json, "avg")));
		mDaysView.setText(value(json, "days"));
	}

	/** 分钟数显示为 "7小时30分"，不是数字时原样显示 */
	private static String minutes(String value) {
		try {
			int min = Math.round(Float.parseFloat(value));
			return min / 60 + "小时" + min % 60 + "分";
		} catch (NumberFormatException e) {
			return value;
		}
	}

	private static String value(JSONObject json, String key) {
		return json != null && json.has(key) ? json.optString(key) : "--";
	}
}
