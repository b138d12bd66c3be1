/*
 * Four equal columns, each a large value over a small label, built in code. setupView parses one
 * report JSON string and fills the target, total, average and days. It shows "--" for any missing
 * key, and for all four when the report is empty or unparsable. Subclasses pass their own three
 * labels through the protected constructor and can reformat the total and average by overriding
 * format.
 */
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
 * 运动趋势的汇总：目标、累计消耗、日均消耗和达标天数，取自趋势报告 JSON 的
 * target、total、avg、days；没有报告时显示 "--"。睡眠、饮食的汇总只是名称和显示不同。
 */
public class TrendSportView extends LinearLayout {

	private TextView mTargetView, mTotalView, mAvgView, mDaysView;

	public TrendSportView(Context context, AttributeSet attrs) {
		this(context, attrs, "目标(大卡/天)", "累计消耗(大卡)", "日均消耗(大卡)");
	}

	protected TrendSportView(Context context, AttributeSet attrs, String target, String total, String avg) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mTargetView = addItem(target);
		mTotalView = addItem(total);
		mAvgView = addItem(avg);
		mDaysView = addItem("达标天数");
		// This runs during construction, so an overriding format is called before the subclass
		// constructor body and must not rely on subclass fields.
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
		// Zero width with weight 1 splits the row evenly among the columns.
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
		// Only the total and average go through format; the target and days are shown as stored.
		mTotalView.setText(format(value(json, "total")));
		mAvgView.setText(format(value(json, "avg")));
		mDaysView.setText(value(json, "days"));
	}

	/** 累计、日均的显示 */
	protected String format(String value) {
		return value;
	}

	private static String value(JSONObject json, String key) {
		return json != null && json.has(key) ? json.optString(key) : "--";
	}
}
