/*
 * Adds nothing to DatePicker beyond its own type name and behaves identically.
 */
package com.galriza.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 病历详情查询时间段用的日期选择控件，与 DatePicker 相同的年、月、日三列
 */
public class MyDatePicker extends DatePicker {

	public MyDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
