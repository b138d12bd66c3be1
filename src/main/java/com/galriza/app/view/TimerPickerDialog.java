/*
 * A bottom-anchored, full-width dialog with a 24-hour TimePicker. Each time the user picks is
 * written into the given TextView as both its text and its tag. One constructor formats the time
 * as HH:MM. The other starts the picker at 1:00 and joins the zero-padded hour and minute with
 * suffixes passed in by the caller.
 */
package com.galriza.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galriza.app.R;

public class TimerPickerDialog extends Dialog {

	private TimePicker timePicker;

	public TimerPickerDialog(Context context) {
		super(context);
	}

	/*
	 * @params textView 将结果显示到该视图
	 */
	public TimerPickerDialog(Context context, int theme, TextView textView) {
		super(context, theme);
		setContentView(R.layout.dialog_timer_picker);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.Dialog_B_T_ANIM);
		this.textView = textView;
		initView();
	}
	
	public TimerPickerDialog(Context context, int theme, TextView textView, String h, String m) {
		super(context, theme);
		setContentView(R.layout.dialog_timer_picker);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.Dialog_B_T_ANIM);
		this.textView = textView;
		initView(h, m);
	}
	

	private void initView(final String h, final String m) {
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// These presets are set before the listener is attached, so they don't write into the text
		// view. It changes only when the user moves the picker.
		timePicker.setCurrentMinute(0);
		timePicker.setCurrentHour(1);
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						// With a null text view, picks are not stored anywhere.
						if (null != textView) {
							textView.setText(formatTime(hourOfDay, minute, h, m));
							textView.setTag(formatTime(hourOfDay, minute, h, m));
						}
					}
				});
	}

	private void initView() {
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						if (null != textView) {
							textView.setText(formatTime(hourOfDay, minute));
							textView.setTag(formatTime(hourOfDay, minute));
						}
					}
				});
	}

	private TextView textView;

	/**
	 * Pads each part to two digits and adds its suffix, so 7, 5, h and m give 07h05m.
	 */
	private String formatTime(int hour, int minute, String h, String m) {
		String timeStr;
		if (hour < 10) {
			timeStr = "0" + hour +  h;
		} else {
			timeStr = hour +  h;
		}
		if (minute < 10) {
			timeStr += "0" + minute + m;
		} else {
			timeStr += minute + m;
		}
		return timeStr;
	}
	
	/**
	 * Zero-pads both parts around a colon, so 9 and 30 give 09:30, and 14 and 5 give 14:05.
	 */
	private String formatTime(int hour, int minute) {
		String timeStr;
		if (hour < 10) {
			timeStr = "0" + hour;
		} else {
			timeStr = "" + hour;
		}
		if (minute < 10) {
			timeStr += ":0" + minute;
		} else {
			timeStr += ":" + minute;
		}
		return timeStr;
	}

}
