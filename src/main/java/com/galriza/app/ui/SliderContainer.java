/*
 * Horizontal "<", date, ">" strip that moves a held Calendar one day at a time through arrow taps
 * or horizontal flings. moveDays refuses a step whose day falls outside the min and max days;
 * otherwise it clamps the exact time into the range, redraws and notifies the listener. setTime,
 * setMinTime and setMaxTime clamp and redraw without notifying. Every get and set copies the
 * Calendar, so callers never share the internal instance.
 */
package com.galriza.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 按天切换的日期滑块：左右箭头或横向滑动切换前一天、后一天，范围限制在 minTime 到 maxTime 之间。
 * 切换后通过 OnTimeChangeListener 回调新的时间。
 */
public class SliderContainer extends LinearLayout {

	public interface OnTimeChangeListener {
		void onTimeChange(Calendar time);
	}

	private TextView mPrevView, mDateView, mNextView;
	/**
	 * Starts at the current moment; with no bounds set, any day can be reached.
	 */
	private Calendar mTime = Calendar.getInstance();
	private Calendar mMinTime, mMaxTime;
	/**
	 * Read only by setTime to round minutes down; 1 leaves them unchanged.
	 */
	private int mMinuteInterval = 1;
	private OnTimeChangeListener mListener;
	private GestureDetector mGestureDetector;

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mPrevView = createText(context, "<");
		mDateView = createText(context, "");
		mNextView = createText(context, ">");
		addView(mPrevView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Weight 1 with zero width gives the date label all the space left between the two arrows.
		addView(mDateView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mNextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mPrevView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveDays(-1);
			}
		});
		mNextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveDays(1);
			}
		});
		// 横向快速滑动：向左滑看后一天，向右滑看前一天
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector keep receiving the rest of the
				// gesture, so onFling can fire.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only mostly horizontal flings count, and a negative x velocity, with the finger
				// moving left, shows the next day.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					moveDays(velocityX < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});
		updateView();
	}

	private TextView createText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		tv.setPadding(pad, pad / 2, pad, pad / 2);
		return tv;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, and the default handling runs only when the
		// detector did not consume it.
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	public void setOnTimeChangeListener(OnTimeChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 分钟按间隔向下取整后保存，超出范围时限制到边界
	 */
	public void setTime(Calendar time) {
		mTime = (Calendar) time.clone();
		if (mMinuteInterval > 1) {
			// Integer division rounds down: an interval of 15 with minute 37 gives 37 / 15 * 15 =
			// 30.
			mTime.set(Calendar.MINUTE, mTime.get(Calendar.MINUTE) / mMinuteInterval * mMinuteInterval);
		}
		clamp();
		updateView();
	}

	public Calendar getTime() {
		return (Calendar) mTime.clone();
	}

	public void setMinTime(Calendar minTime) {
		mMinTime = (Calendar) minTime.clone();
		clamp();
		updateView();
	}

	public void setMaxTime(Calendar maxTime) {
		mMaxTime = (Calendar) maxTime.clone();
		clamp();
		updateView();
	}

	public void setMinuteInterval(int minuteInterval) {
		// Takes effect at the next setTime; the current time is not rounded again.
		mMinuteInterval = minuteInterval;
	}

	private void moveDays(int days) {
		Calendar time = (Calendar) mTime.clone();
		time.add(Calendar.DAY_OF_MONTH, days);
		// The bound check is by day only, so a step onto a bound's own day is allowed even when
		// its clock time lies outside, and clamp then corrects it. Example: with min at 10:00 one
		// day and the current time at 08:00 the next day, one step back gives 08:00 on the min
		// day, which clamp raises to 10:00.
		if ((mMinTime != null && beforeDay(time, mMinTime)) || (mMaxTime != null && beforeDay(mMaxTime, time))) {
			return;
		}
		mTime = time;
		clamp();
		updateView();
		if (mListener != null) {
			mListener.onTimeChange(getTime());
		}
	}

	private void clamp() {
		if (mMinTime != null && mTime.before(mMinTime)) {
			mTime = (Calendar) mMinTime.clone();
		}
		if (mMaxTime != null && mTime.after(mMaxTime)) {
			mTime = (Calendar) mMaxTime.clone();
		}
	}

	/** a 所在的日期是否早于 b 所在的日期 */
	private static boolean beforeDay(Calendar a, Calendar b) {
		// Years are compared first because DAY_OF_YEAR restarts every year.
		if (a.get(Calendar.YEAR) != b.get(Calendar.YEAR)) {
			return a.get(Calendar.YEAR) < b.get(Calendar.YEAR);
		}
		return a.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR);
	}

	private void updateView() {
		// Indexed by DAY_OF_WEEK - 1, where Sunday is 1, so Sunday maps to index 0.
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		if (DateUtil.isSameDay(mTime.getTimeInMillis(), System.currentTimeMillis())) {
			mDateView.setText("今天");
		} else {
			mDateView.setText((mTime.get(Calendar.MONTH) + 1) + "月" + mTime.get(Calendar.DAY_OF_MONTH) + "日 "
					+ weeks[mTime.get(Calendar.DAY_OF_WEEK) - 1]);
		}
		// An arrow is hidden once the current day reaches its bound's day; with no bound set, it
		// stays visible.
		mPrevView.setVisibility(mMinTime != null && !beforeDay(mMinTime, mTime) ? View.INVISIBLE : View.VISIBLE);
		mNextView.setVisibility(mMaxTime != null && !beforeDay(mTime, mMaxTime) ? View.INVISIBLE : View.VISIBLE);
	}
}
