/*
 * A diet summary using the sport summary's layout, parsing and plain number display, with intake
 * labels.
 */
package com.galriza.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 饮食趋势的汇总：目标、累计摄入、日均摄入和达标天数，取自趋势报告 JSON 的
 * target、total、avg、days；没有报告时显示 "--"。
 */
public class TrendDietView extends TrendSportView {

	public TrendDietView(Context context, AttributeSet attrs) {
		super(context, attrs, "目标(大卡/天)", "累计摄入(大卡)", "日均摄入(大卡)");
	}
}
