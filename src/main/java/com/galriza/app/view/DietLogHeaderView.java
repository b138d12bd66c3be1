package com.galriza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.ui.DateChangedListener;
import com.galriza.app.ui.DateUtil;
import com.galriza.app.ui.SliderContainer;
import com.galriza.app.utils.Utils;

import java.util.Calendar;

/**
 * Header for one day's diet. It shows the energy taken in, the goal, a fill bar, the carbohydrate,
 * fat and protein totals, and a date slider limited to the last seven days.
 */
public class DietLogHeaderView extends LinearLayout {

	TextView tvHaveIntake, tvTargetIntake, tvCH2O, tvFat, tvProtein;

	Calendar c = Calendar.getInstance();
	private long currentTims;
	SliderContainer mContainer;
	private View dietBg1, dietBg2;
	private DateChangedListener listener;

	public DietLogHeaderView(Context context) {
		super(context);
	}

	public DietLogHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DietLogHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// Starts at now, so moving the slider within today fires no date change.
		currentTims = System.currentTimeMillis();
		tvHaveIntake = (TextView) findViewById(R.id.tv_have_intake);
		tvTargetIntake = (TextView) findViewById(R.id.target);
		tvCH2O = (TextView) findViewById(R.id.tv_ch2o);
		tvFat = (TextView) findViewById(R.id.tv_fat);
		tvProtein = (TextView) findViewById(R.id.tv_protein);

		dietBg1 = this.findViewById(R.id.v_yinshi_bottom);
		dietBg2 = this.findViewById(R.id.v_yinshi_bottom1);

		// Six days back plus today gives a seven-day selectable window.
		Calendar minTime = Calendar.getInstance();
		minTime.add(Calendar.DAY_OF_MONTH, -6);

		mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
		mContainer.setOnTimeChangeListener(onTimeChangeListener);
		mContainer.setMinuteInterval(1);
		mContainer.setTime(c);
		mContainer.setMinTime(minTime);
		mContainer.setMaxTime(c);
		super.onFinishInflate();
	}

	/**
	 * Energy taken in and the daily goal, both in kcal. The goal is hidden when it is 0.
	 */
	public void setupView(int intake, int target) {
		tvHaveIntake.setText(String.valueOf(intake));
		if (target > 0)
			tvTargetIntake.setVisibility(View.VISIBLE);
		else
			tvTargetIntake.setVisibility(View.INVISIBLE);
		tvTargetIntake.setText(new StringBuilder(getResources().getString(R.string.goal)).append(target + "大卡").toString());
		setupDietView(target, intake);
	}

	/**
	 * Carbohydrate, fat and protein totals in grams, rounded.
	 */
	public void setupView(float CH2O, float fat, float protein) {
		tvCH2O.setText(Math.round(CH2O) + "克");
		tvFat.setText(Math.round(fat) + "克");
		tvProtein.setText(Math.round(protein) + "克");
	}

	private void setupDietView(int planEnergy, int energy) {
		// Same rule as the sport header: a full bar at or above the goal, 100 dp high.
		float pre = energy * 1.0f / planEnergy;
		float h = Utils.dip2px(getContext(), 100f);
		if (pre >= 1f)
			pre = 1f;
		int height = (int) (h * pre);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dietBg1.getLayoutParams();
		params.height = height;
		dietBg1.setLayoutParams(params);

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) dietBg2.getLayoutParams();
		params2.height = height;
		dietBg2.setLayoutParams(params2);
	}

	private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {

		@Override
		public void onTimeChange(Calendar time) {
			// Fires only when the chosen day changes.
			long times = time.getTimeInMillis();
			if (!DateUtil.isSameDay(currentTims, times)) {
				currentTims = times;
				if (listener != null) {
					listener.onDateChanged(times);
				}
			}
		}
	};

	public void setDateChangedListener(DateChangedListener listener) {
		this.listener = listener;
	}
}
