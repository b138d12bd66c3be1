/*
 * A sleep summary that reuses the sport summary and changes only the labels and how the total and
 * average are shown.
 */
package com.galriza.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 睡眠趋势的汇总：目标(小时)、累计睡眠、日均睡眠(分钟，显示为几小时几分)和达标天数，
 * 取自趋势报告 JSON 的 target、total、avg、days；没有报告时显示 "--"。
 */
public class TrendSleepView extends TrendSportView {

	public TrendSleepView(Context context, AttributeSet attrs) {
		super(context, attrs, "目标(小时/天)", "累计睡眠", "日均睡眠");
	}

	/** 分钟数显示为 "7小时30分"，不是数字时原样显示 */
	@Override
	protected String format(String value) {
		try {
			// 450.4 rounds to 450, giving 7小时30分; "--" throws NumberFormatException and is
			// returned as is.
			int min = Math.round(Float.parseFloat(value));
			return min / 60 + "小时" + min % 60 + "分";
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
