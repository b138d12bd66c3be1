/*
 * Keeps the chosen date in one Calendar and shows it in three NumberPicker columns. Any column
 * change rebuilds the Calendar from all three columns, then writes it back so the day column's
 * maximum follows the month, and then tells the listener. The date starts as the current moment
 * until setCalendar replaces it.
 */
package com.galriza.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 年、月、日三列滚动选择的日期控件。年份范围 1900 到今年，日的上限随年月变化。
 */
public class DatePicker extends LinearLayout {

	public interface onValueChangedListener {
		void onValueChanged();
	}

	private NumberPicker mYearPicker, mMonthPicker, mDayPicker;
	/**
	 * The pickers only mirror this Calendar, through updatePickers; the date is read from it, not
	 * from the pickers.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private onValueChangedListener mListener;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The year column ends at the year in which the view was built.
		mYearPicker = createPicker(context, 1900, Calendar.getInstance().get(Calendar.YEAR));
		mMonthPicker = createPicker(context, 1, 12);
		mDayPicker = createPicker(context, 1, 31);
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 先把日限制在新年月的天数内，避免 2 月 31 日滚到 3 月
				mCalendar.set(Calendar.DAY_OF_MONTH, 1);
				mCalendar.set(Calendar.YEAR, mYearPicker.getValue());
				mCalendar.set(Calendar.MONTH, mMonthPicker.getValue() - 1);
				// Example: with Jan 31 shown and the month turned to February 2023, the actual
				// maximum is 28, so the day becomes 28.
				mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(mDayPicker.getValue(), mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				updatePickers();
				if (mListener != null) {
					mListener.onValueChanged();
				}
			}
		};
		mYearPicker.setOnValueChangedListener(changeListener);
		mMonthPicker.setOnValueChangedListener(changeListener);
		mDayPicker.setOnValueChangedListener(changeListener);
		updatePickers();
	}

	private NumberPicker createPicker(Context context, int min, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Keeps the picker's own text field from taking focus, so values change by scrolling.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// Zero width with weight 1 splits the row's width equally among the three columns.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void updatePickers() {
		mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
		mMonthPicker.setValue(mCalendar.get(Calendar.MONTH) + 1);
		// The maximum is set before the value, so a day such as 31 is already in range when it is
		// written.
		mDayPicker.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		mDayPicker.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setCalendar(Calendar calendar) {
		// Cloned, so later changes to the caller's Calendar do not move the picker, and picker
		// changes do not alter the caller's object.
		mCalendar = (Calendar) calendar.clone();
		updatePickers();
	}

	/**
	 * 选中的日期，时分秒沿用 setCalendar 传入的值
	 */
	public Date getTimeStamp() {
		return mCalendar.getTime();
	}

	public void setOnValueChangedListener(onValueChangedListener listener) {
		mListener = listener;
	}
}
