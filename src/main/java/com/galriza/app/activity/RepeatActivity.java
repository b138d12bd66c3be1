/*
 * Lets the user tick days of the week for a repeat and hands the choice back to the activity that
 * launched it. Each row tap toggles the visibility of that day's check image and sets the matching
 * boolean to match. The finish button packs the seven booleans into a result intent, while the
 * back button closes without setting a result.
 */
package com.galriza.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.utils.UserSettings;

public class RepeatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * All seven flags start false and are not read from saved settings, so only rows tapped on
	 * this screen count as picked.
	 */
	private boolean monday = false; // 周一
	private boolean tuesday = false; // 周二
	private boolean wednesday = false; // 周三
	private boolean thursday = false; // 周四
	private boolean friday = false; // 周五
	private boolean saturday = false; // 周六
	private boolean sunday = false; // 周日
	private UserSettings userSettings;
	/**
	 * Check images for Monday through Sunday in order; a tap sets a day's flag true when it makes
	 * the image VISIBLE and false when it hides it.
	 */
	private ImageView day1, day2, day3, day4, day5, day6, day7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_repeat);
		initview();
	}
	
	private void initview() {
		userSettings = UserSettings.loaduserSettings();
		findViewById(R.id.repeat_layout1).setOnClickListener(this);
		findViewById(R.id.repeat_layout2).setOnClickListener(this);
		findViewById(R.id.repeat_layout3).setOnClickListener(this);
		findViewById(R.id.repeat_layout4).setOnClickListener(this);
		findViewById(R.id.repeat_layout5).setOnClickListener(this);
		findViewById(R.id.repeat_layout6).setOnClickListener(this);
		findViewById(R.id.repeat_layout7).setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);

		day1 = (ImageView) findViewById(R.id.repeat_btn1);
		day2 = (ImageView) findViewById(R.id.repeat_btn2);
		day3 = (ImageView) findViewById(R.id.repeat_btn3);
		day4 = (ImageView) findViewById(R.id.repeat_btn4);
		day5 = (ImageView) findViewById(R.id.repeat_btn5);
		day6 = (ImageView) findViewById(R.id.repeat_btn6);
		day7 = (ImageView) findViewById(R.id.repeat_btn7);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:
			// The extras are keyed monday through sunday; RESULT_OK tells the caller to read them,
			// whereas leaving through btn_back keeps the default cancelled result.
			Intent it = new Intent();
			it.putExtra("monday", monday);
			it.putExtra("tuesday", tuesday);
			it.putExtra("wednesday", wednesday);
			it.putExtra("thursday", thursday);
			it.putExtra("friday", friday);
			it.putExtra("saturday", saturday);
			it.putExtra("sunday", sunday);
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.repeat_layout1:
			// The toggle is keyed on visibility: an image that is GONE becomes VISIBLE and picks
			// the day, while any other state (VISIBLE or INVISIBLE) becomes GONE and unpicks it.
			// The six cases below work the same way.
			if (day1.getVisibility() == View.GONE) {
				day1.setVisibility(View.VISIBLE);
				monday = true;
			} else {
				day1.setVisibility(View.GONE);
				monday = false;
			}
			break;
		case R.id.repeat_layout2:
			if (day2.getVisibility() == View.GONE) {
				day2.setVisibility(View.VISIBLE);
				tuesday = true;
			} else {
				day2.setVisibility(View.GONE);
				tuesday = false;
			}
			break;
		case R.id.repeat_layout3:
			if (day3.getVisibility() == View.GONE) {
				day3.setVisibility(View.VISIBLE);
				wednesday = true;
			} else {
				day3.setVisibility(View.GONE);
				wednesday = false;
			}
			break;
		case R.id.repeat_layout4:
			if (day4.getVisibility() == View.GONE) {
				day4.setVisibility(View.VISIBLE);
				thursday = true;
			} else {
				day4.setVisibility(View.GONE);
				thursday = false;
			}
			break;
		case R.id.repeat_layout5:
			if (day5.getVisibility() == View.GONE) {
				day5.setVisibility(View.VISIBLE);
				friday = true;
			} else {
				day5.setVisibility(View.GONE);
				friday = false;
			}
			break;
		case R.id.repeat_layout6:
			if (day6.getVisibility() == View.GONE) {
				day6.setVisibility(View.VISIBLE);
				saturday = true;
			} else {
				day6.setVisibility(View.GONE);
				saturday = false;
			}
			break;
		case R.id.repeat_layout7:
			if (day7.getVisibility() == View.GONE) {
				day7.setVisibility(View.VISIBLE);
				sunday = true;
			} else {
				day7.setVisibility(View.GONE);
				sunday = false;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Every way out of this screen, with or without a result, plays the reverse slide animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
