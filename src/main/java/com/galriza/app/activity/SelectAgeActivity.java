/*
 * Lets the user pick a birth date on a DatePicker, shows the whole-year age it implies, and sends
 * that date to the server. Without the "commit" extra, the next button saves the birthday locally
 * and posts it through two requests. With that extra, a single commit button sends the date, and
 * the picker starts from the stored birthday. Server answers arrive in the JsonHttpResponseHandler
 * fields, which store the birthday, set the Const.FINISH result and close the screen.
 */
package com.galriza.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.Const;
import com.galriza.app.utils.DateUtils;
import com.galriza.app.widget.DatePicker;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAgeActivity extends BaseActivity {

	String[] age;
	private Button btnNext, btnPre;
	private Context mContext;
	private DatePicker datePicker;
	private TextView tvAgeNum;
	private Button btnCommit;

	/**
	 * Chooses the action by comparing the clicked view with each button. btnPre closes with
	 * Const.NOT_FINISH, btnNext runs the wizard upload and btnCommit runs the edit upload.
	 * btnCommit stays null outside commit mode, so its branch can only match once onCreate has
	 * wired it.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == btnPre) {
				setResult(Const.NOT_FINISH);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else if (v == btnNext) {

				// The age label holds the value written by updateTvAge. Less than one full 365-day
				// year since birth is refused here, and so is a future date, which updateTvAge
				// clamps to 0.
				if (Integer.parseInt(tvAgeNum.getText().toString()) < 1) {
					Toast.makeText(SelectAgeActivity.this, R.string.illegal_birthday, Toast.LENGTH_SHORT).show();
					return;
				}
				// The birthday is saved locally before the network check, so it stays stored even
				// when the device is offline and nothing is sent.
				InWatchApp.app.getLoginUser().userBirthday = DateUtils.convertToDateString("yyyy-MM-dd HH-mm-ss", datePicker.getTimeStamp().getTime());
				L.d(datePicker.getTimeStamp().getTime() + "");
				UserInfo.saveUser();
				if (NetUtil.isNetworkAvailable(SelectAgeActivity.this)) {
					// Sends the birth time as epoch seconds, the milliseconds divided by 1000, and
					// reports to mHandler. The update call below reports separately to
					// mRespondHandler.
					HttpRequestAPI.uploadUserInfo(InWatchApp.app.getLoginUser().userName, InWatchApp.app.getLoginUser().userPhoto, InWatchApp.app.getLoginUser().furuiId + "", InWatchApp.app.getLoginUser().userSex + "", InWatchApp.app.getLoginUser().userWeight + "",
							InWatchApp.app.getLoginUser().userHeight + "", datePicker.getTimeStamp().getTime() / 1000 + "", mHandler);
					String auth = SelectAgeActivity.this.getSharedPreferences("user", MODE_PRIVATE).getString("auth", "");
					HttpRequestAPI.update(auth,InWatchApp.app.getLoginUser().userName, InWatchApp.app.getLoginUser().userSex + "", InWatchApp.app.getLoginUser().userBirthday, InWatchApp.app.getLoginUser().furuiId + "",
							InWatchApp.app.getLoginUser().userWeight + "", InWatchApp.app.getLoginUser().userHeight + "", "", mRespondHandler);
				} else {
					Toast.makeText(SelectAgeActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
				}

			}else if (v==btnCommit){
				if (Integer.parseInt(tvAgeNum.getText().toString()) < 1) {
					Toast.makeText(SelectAgeActivity.this, R.string.illegal_birthday, Toast.LENGTH_SHORT).show();
				}else{
					if (NetUtil.isNetworkAvailable(SelectAgeActivity.this)) {
						String auth = SelectAgeActivity.this.getSharedPreferences("user", MODE_PRIVATE).getString("auth", "");
						// Here the birthday goes out as epoch seconds taken from the picker. The
						// local copy is written only in mRespondHandler, once the server answers
						// "ok".
						HttpRequestAPI.update(auth,InWatchApp.app.getLoginUser().userName, InWatchApp.app.getLoginUser().userSex + "", datePicker.getTimeStamp().getTime() / 1000 + "", InWatchApp.app.getLoginUser().furuiId + "",
								InWatchApp.app.getLoginUser().userWeight + "", InWatchApp.app.getLoginUser().userHeight+ "", "", mRespondHandler);
						HttpRequestAPI.updateAge(InWatchApp.app.getLoginUser().furuiId + "", datePicker.getTimeStamp().getTime() / 1000 + "", mInwatchHandler);
					} else {
						Toast.makeText(SelectAgeActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	};
	/**
	 * Overrides nothing, so only the base handler's behaviour applies to the updateAge response.
	 */
	private JsonHttpResponseHandler mInwatchHandler = new JsonHttpResponseHandler() {
	};
	JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				// Only a code of 0 counts as success. Any other code leaves the screen open with
				// no message, while a missing "code" field lands in the catch and shows the
				// failure toast.
				if (response.getInt("code") == 0) {
					setResult(Const.FINISH);
					finish();
					Toast.makeText(SelectAgeActivity.this, R.string.user_data_entry_success, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(SelectAgeActivity.this, HealthPlanActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(SelectAgeActivity.this, R.string.user_data_entry_fail, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(SelectAgeActivity.this, R.string.user_data_entry_fail, Toast.LENGTH_SHORT).show();
			L.d(errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(SelectAgeActivity.this, R.string.user_data_entry_fail, Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		}
	};

	JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				// Success needs "status" equal to "ok". The birthday is read from the picker at
				// reply time, so it reflects the picker's current value, not a copy taken when the
				// request was sent.
				if (response.getString("status").equals("ok")) {
					InWatchApp.app.getLoginUser().userBirthday = DateUtils.convertToDateString("yyyy-MM-dd HH-mm-ss", datePicker.getTimeStamp().getTime());
					UserInfo.saveUser();
					Toast.makeText(SelectAgeActivity.this, R.string.modified_success, Toast.LENGTH_SHORT).show();
					setResult(Const.FINISH);
					finish();
				} else {
					Toast.makeText(SelectAgeActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(SelectAgeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			L.d(errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(SelectAgeActivity.this, content, Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectage);
		btnNext = (Button) findViewById(R.id.btn_next);
		mContext = this;
		tvAgeNum = (TextView) findViewById(R.id.tv_age_num);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		// Default start is the fixed year, month index 5 (Calendar counts months from 0, so the
		// sixth month) and day 1. The time of day stays at the current time.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 1988);
		c.set(Calendar.MONTH, 5);
		c.set(Calendar.DATE, 1);
		datePicker.setCalendar(c);

		// Every picker change recomputes the age label, which both buttons later parse.
		datePicker.setOnValueChangedListener(new DatePicker.onValueChangedListener() {

			@Override
			public void onValueChanged() {
				updateTvAge();
			}
		});

		btnPre = (Button) findViewById(R.id.btn_pre);
		btnPre.setOnClickListener(onClickListener);
		btnNext.setOnClickListener(onClickListener);
		
		// Commit mode swaps the button row for the single commit button and starts the picker at
		// the stored birthday instead of the default.
		boolean commit=getIntent().getBooleanExtra("commit", false);
		if (commit){
			btnCommit=(Button) findViewById(R.id.commit_btn);
			btnCommit.setOnClickListener(onClickListener);
			btnCommit.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_btn).setVisibility(View.GONE);
			
			Calendar ca=Calendar.getInstance();
			Date date;
			try {
				// Parses with the same "yyyy-MM-dd HH-mm-ss" pattern the click and response
				// handlers write, with hyphens in the time part. A string that doesn't match is
				// handed to the Date(String) constructor.
				date=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).parse(InWatchApp.app.getLoginUser().userBirthday);
			} catch (ParseException e) {
				date=new Date(InWatchApp.app.getLoginUser().userBirthday);
			}
			ca.setTime(date);
			datePicker.setCalendar(ca);
			
		}
		
		updateTvAge();
	}

	/**
	 * Turns elapsed milliseconds into whole years by dividing down to days and then by 365,
	 * ignoring leap days. For example, 400 days is 34,560,000,000 ms, which gives 400 days and 400
	 * / 365 = 1.
	 */
	private void updateTvAge() {
		long dateBirth = datePicker.getTimeStamp().getTime();
		long diff = System.currentTimeMillis() - dateBirth;
		if (diff < 0) {
			diff = 0;
		}
		tvAgeNum.setText(diff / 1000 / 60 / 60 / 24 / 365 + "");
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onPause() {
		super.onPause();

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes with btnPre's animation but sets no result, so the caller gets the default
		// cancelled result instead of Const.NOT_FINISH.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
