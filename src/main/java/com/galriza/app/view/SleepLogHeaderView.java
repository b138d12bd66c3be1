/*
 * Shows a day's sleep summary above a date slider: hours and minutes of low, deep and total sleep,
 * a goal label, and two bars sized by progress toward the goal. onFinishInflate binds the child
 * views, limits the slider to the last seven days and starts two frame animations, so it must run
 * before setupView. setupView fills in the numbers and resizes the bars through setupSleepView. A
 * slider move that lands on another day is passed to the one DateChangedListener.
 */
package com.galriza.app.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.fragment.MainFragment;
import com.galriza.app.ui.DateChangedListener;
import com.galriza.app.ui.DateUtil;
import com.galriza.app.ui.SliderContainer;
import com.galriza.app.utils.Utils;

import java.util.Calendar;

public class SleepLogHeaderView extends LinearLayout {

	TextView hourTextView, minTextView, lowHourTextView, lowMinTextView,
			deepHourTextView, deepMinTextView, targetTextView;
 
	Calendar c = Calendar.getInstance();
	/**
	 * Time of the last day reported to the listener; it starts at 0 and changes only in the slider
	 * callback.
	 */
	private long currentTims;
	SliderContainer mContainer;
	Calendar mInitialTime;
	Calendar minTime;
	Calendar maxTime;
	int minuteInterval;
	int minInterval = 1;
	private View sleepBg1, sleepBg2;
	
	private DateChangedListener listener;

	public SleepLogHeaderView(Context context) {
		super(context);
	}

	public SleepLogHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SleepLogHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		hourTextView = (TextView) this.findViewById(R.id.hour);
		minTextView = (TextView) this.findViewById(R.id.min);

		lowHourTextView = (TextView) this.findViewById(R.id.low_hour);
		lowMinTextView = (TextView) this.findViewById(R.id.low_min);

		deepHourTextView = (TextView) this.findViewById(R.id.deep_hour);
		deepMinTextView = (TextView) this.findViewById(R.id.deep_min);

		targetTextView = (TextView) this.findViewById(R.id.target);

		sleepBg1 = this.findViewById(R.id.v_shuimian_bottom);
		sleepBg2 = this.findViewById(R.id.v_shuimian_bottom1);

		Calendar calendar = Calendar.getInstance();
		// Six days back plus today gives a seven-day range, ending at the instant stored in c when
		// this view was created.
		calendar.add(Calendar.DAY_OF_MONTH, -6);

		minTime = calendar;
		maxTime = c;

		mInitialTime = Calendar.getInstance(c.getTimeZone());
		mInitialTime.setTimeInMillis(c.getTimeInMillis());
		minuteInterval = minInterval;
		// Rounds the start minute to the nearest multiple of minuteInterval: interval 5 and minute
		// 12 give (12 + 2) / 5 = 2, so 10 and a shift of -2.
		if (minInterval > 1) {
			int minutes = mInitialTime.get(Calendar.MINUTE);
			int round = (minutes + minuteInterval / 2) / minuteInterval;
			round = round * minuteInterval;
			int diff = round - minutes;
			mInitialTime.add(Calendar.MINUTE, diff);
		}
		mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
		mContainer.setOnTimeChangeListener(onTimeChangeListener);
		mContainer.setMinuteInterval(minuteInterval);
		mContainer.setTime(mInitialTime);

		if (minTime != null)
			mContainer.setMinTime(minTime);

		if (maxTime != null)
			mContainer.setMaxTime(maxTime);
		initAnimation();
		
		
		super.onFinishInflate();

	}

	/**
	 * Both inputs are minutes: 130 low and 95 deep show 2:10, 1:35 and a total of 225 = 3 h 45
	 * min. The goal's third entry is in hours and is converted to minutes for the bars. With no
	 * goal array, or one shorter than three, the goal label and bars keep their old state.
	 */
	public void setupView(int lowSleep, int deepSleep, long time) {

		lowHourTextView.setText(String.valueOf(lowSleep / 60));
		lowMinTextView.setText(String.valueOf(lowSleep % 60));

		deepHourTextView.setText(String.valueOf(deepSleep / 60));
		deepMinTextView.setText(String.valueOf(deepSleep % 60));

		int sleep = lowSleep + deepSleep;
		hourTextView.setText(String.valueOf(sleep / 60));
		minTextView.setText(String.valueOf(sleep % 60));

		int[] value = MainFragment.getTargetValue(getContext());
		if (value != null && value.length >= 3) {
			targetTextView.setText(new StringBuilder(getResources().getString(
					R.string.goal)).append(String.valueOf(value[2])).append(
					getResources().getString(R.string.hour)).toString());
			setupSleepView(value[2] * 60, sleep);
		}

	}

	/**
	 * Height is 100dp times energy/planEnergy, capped at 1, so 240 of 480 minutes gives half
	 * height. A zero planEnergy gives Infinity and a full bar when energy is positive, or NaN and
	 * height 0 when energy is 0. Both bars need RelativeLayout parents for the casts.
	 */
	public void setupSleepView(int planEnergy, int energy) {
		float pre = energy * 1.0f / planEnergy;
		float h = Utils.dip2px(getContext(), 100f);
		if (pre >= 1f)
			pre = 1f;
		int height = (int) (h * pre);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sleepBg1
				.getLayoutParams();
		params.height = height;
		sleepBg1.setLayoutParams(params);

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) sleepBg2
				.getLayoutParams();
		params2.height = height;
		sleepBg2.setLayoutParams(params2);

	}

	private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {

		@Override
		public void onTimeChange(Calendar time) {
			// Uses the slider's own time, not the argument, and notifies only when the day differs
			// from currentTims.
			Calendar c = mContainer.getTime();
			long times = c.getTimeInMillis();
			if (!DateUtil.isSameDay(currentTims, times)) {
				currentTims = times;
				if (listener != null) {
					listener.onDateChanged(c.getTimeInMillis());
				}
			}
		}
	};

	

	private void initAnimation() {
		View v = findViewById(R.id.v_shuimian_top_1);
		// Each background must be an animation list, or the cast below fails.
		v.setBackgroundResource(R.drawable.home_anim_walter_sleep_1);
		AnimationDrawable animationDrawable = (AnimationDrawable) v
				.getBackground();
		animationDrawable.start();

		v = findViewById(R.id.v_shuimian_top_2);
		v.setBackgroundResource(R.drawable.home_anim_walter_sleep);
		AnimationDrawable animationDrawable2 = (AnimationDrawable) v
				.getBackground();
		animationDrawable2.start();
	}

	public void setDateChangedListener(DateChangedListener listener) {
		this.listener = listener;
	}
}
