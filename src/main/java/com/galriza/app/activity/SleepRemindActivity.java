/*
 * Edits the bedtime reminder, which is an on/off toggle plus a sleep time and a wake-up time; each
 * time row opens a TimerPickerDialog bound to its TextView. Changes live only in the views until
 * Finish. Finish copies them into UserSettings, saves and uploads them, and broadcasts an intent
 * with action "sleepremind" saying whether the reminder is on. Back closes without storing
 * anything.
 */
package com.galriza.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.view.TimerPickerDialog;

public class SleepRemindActivity extends BaseActivity implements OnClickListener {
	private UserSettings userSettings;
	private ImageView sleep_remind_btn;
	private TextView sleep_time_tv, wakeup_time_tv;
	private boolean op=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_remind_settings);
		initView();
	}

	private void initView() {
		userSettings = UserSettings.loaduserSettings();
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		sleep_remind_btn = (ImageView) findViewById(R.id.sleep_remind_btn);
		sleep_remind_btn.setSelected(userSettings.sleepRemind);
		sleep_remind_btn.setOnClickListener(this);
		sleep_time_tv = (TextView) findViewById(R.id.sleep_time_tv);
		wakeup_time_tv = (TextView) findViewById(R.id.wakeup_time_tv);
		// Stored times are shown only when both are non-empty. Otherwise both TextViews keep the
		// text the layout gives them, and that text is what Finish would save.
		if (!userSettings.sleep_remind_time.isEmpty()
				&& !userSettings.wakeup_remind_time.isEmpty()) {
			sleep_time_tv.setText(userSettings.sleep_remind_time);
			wakeup_time_tv.setText(userSettings.wakeup_remind_time);
		}
		findViewById(R.id.sleep_remind_layout).setOnClickListener(this);
		findViewById(R.id.wakeup_remind_layout).setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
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
			// The toggle's selected state is the on/off value used both for storage and for the
			// broadcast below.
			userSettings.sleepRemind = sleep_remind_btn.isSelected();
			userSettings.sleep_remind_time = sleep_time_tv.getText().toString();
			userSettings.wakeup_remind_time = wakeup_time_tv.getText()
					.toString();
			userSettings.saveUserSetings();
			UserDataUpload.getInstance(this).uploadUserSettings();
			// Only one of the extras open or close is put, each as true, so a receiver tells the
			// two cases apart by which key is present. Both intents carry the two times as shown.
			if (sleep_remind_btn.isSelected()) {
				Intent ito = new Intent();
				ito.setAction("sleepremind");
				ito.putExtra("open", true);
				ito.putExtra("sleeptime", sleep_time_tv.getText().toString());
				ito.putExtra("wakeuptime", wakeup_time_tv.getText().toString());
				this.sendBroadcast(ito);
			}
			else {
				Intent itc = new Intent();
				itc.setAction("sleepremind");
				itc.putExtra("close", true);
				itc.putExtra("sleeptime", sleep_time_tv.getText().toString());
				itc.putExtra("wakeuptime", wakeup_time_tv.getText().toString());
				this.sendBroadcast(itc);
			}
			finish();
			break;
		case R.id.sleep_remind_layout:
			
			TimerPickerDialog sleepdialog = new TimerPickerDialog(this,
					R.style.TimePickerDialog, sleep_time_tv);
			sleepdialog.show();
			
			break;
			
		case R.id.sleep_remind_btn:
			
			// Only the button's selected state changes here; userSettings.sleepRemind follows it
			// when Finish is pressed.
			sleep_remind_btn.setSelected(!sleep_remind_btn.isSelected());
			if (sleep_remind_btn.isSelected())
				op=true;
			else
				op=false;
			break;
			
		case R.id.wakeup_remind_layout:
			
			TimerPickerDialog wakeupdialog = new TimerPickerDialog(this,
					R.style.TimePickerDialog, wakeup_time_tv);
			wakeupdialog.show();
			
			break;
		}
	}
}
