/*
 * Lets the user choose a sleep time and a wake-up time and send them to the watch. Each time row
 * opens a TimerPickerDialog bound to its TextView, so the two TextViews hold the chosen
 * "hour:minute" text and are the only state the sync button reads. The sync click refuses pairs
 * less than an hour apart. setSleepTime then parses the same text again and sends it through
 * InWatchBlueUtils. Only when the send reports success are the settings saved and uploaded and the
 * sync icon flashed.
 */
package com.galriza.app.activity;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.view.TimerPickerDialog;

public class SleepMonitorActivity extends BaseActivity implements OnClickListener{
	
	private ImageView sync_sleep_remind_img;
	private TextView wake_up_time_tv,sleep_time_tv;
	/**
	 * Loaded once in initView. Both TextViews start from its wakeup_time and sleep_time strings,
	 * and setSleepTime writes the chosen times back into it.
	 */
	private UserSettings userSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_remind);
		initView();
	}
	
	private void initView() {
		userSettings = UserSettings.loaduserSettings();
		((TextView)findViewById(R.id.tv_title)).setText(R.string.sleep_monitor);
		sync_sleep_remind_img = (ImageView)findViewById(R.id.sync_sleep_remind_img);
		findViewById(R.id.sync_sleep_remind).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both texts must be two colon-separated integers, or parseInt or the [1] index
				// throws.
				String wakeUpTimeStr = wake_up_time_tv.getText().toString();
				String sleepTimeStr = sleep_time_tv.getText().toString();
				Time wakeUptime = new Time();
				wakeUptime.hour = Integer.parseInt(wakeUpTimeStr.split(":")[0]);
				wakeUptime.minute = Integer.parseInt(wakeUpTimeStr.split(":")[1]);
				Time sleepTime = new Time();
				sleepTime.hour = Integer.parseInt(sleepTimeStr.split(":")[0]);
				sleepTime.minute = Integer.parseInt(sleepTimeStr.split(":")[1]);
				// Times on either side of midnight are compared with the 0:xx time shifted by one day
				if(sleepTime.hour == 0 && wakeUptime.hour == 23){
					// Example: sleep 00:30 and wake 23:50 give |1470 - 1430| = 40, so the pair is
					// refused; without the shift the gap would read 1400 minutes and pass.
					if(Math.abs((sleepTime.minute+1440) - (wakeUptime.hour * 60 + wakeUptime.minute))<=59){
						Toast.makeText(SleepMonitorActivity.this, getResources().getString(R.string.sleep_at_least_one_hour), 2000).show();
						return;
					}
					setSleepTime();
					return;
				}
				// The mirrored case: sleep 23:40 and wake 00:20 give |1420 - 1460| = 40, so the
				// pair is refused.
				if(sleepTime.hour == 23 && wakeUptime.hour == 0){
					if(Math.abs((sleepTime.hour * 60 + sleepTime.minute) - (wakeUptime.minute+1440))<=59){
						Toast.makeText(SleepMonitorActivity.this, getResources().getString(R.string.sleep_at_least_one_hour), 2000).show();
						return;
					}
					setSleepTime();
					return;
				}
				// The gap is absolute, so order does not matter: 22:00 and 22:59 give 59 and are
				// refused, while 22:00 and 23:00 give 60 and go through.
				if(Math.abs((sleepTime.hour * 60 + sleepTime.minute) - (wakeUptime.hour * 60 + wakeUptime.minute))<=59){
					Toast.makeText(SleepMonitorActivity.this, getResources().getString(R.string.sleep_at_least_one_hour), 2000).show();
					return;
				}
				setSleepTime();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(this);
		wake_up_time_tv = (TextView)findViewById(R.id.wake_up_time_tv);
		wake_up_time_tv.setText(userSettings.wakeup_time);
		sleep_time_tv = (TextView)findViewById(R.id.sleep_time_tv);
		sleep_time_tv.setText(userSettings.sleep_time);
		findViewById(R.id.wake_up_time_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TimerPickerDialog dialog = new TimerPickerDialog(SleepMonitorActivity.this, R.style.TimePickerDialog,wake_up_time_tv);
				dialog.show();
			}
		});
		findViewById(R.id.sleep_time_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TimerPickerDialog dialog = new TimerPickerDialog(SleepMonitorActivity.this, R.style.TimePickerDialog,sleep_time_tv);
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Both texts go into userSettings before the send, so the in-memory settings hold the new
	 * times whether or not the send succeeds. Saving, uploading and setting IS_WEAR_WATCH happen
	 * only when InWatchBlueUtils.setSleepTime returns true.
	 */
	private void setSleepTime(){
		String wakeUpTimeStr = wake_up_time_tv.getText().toString();
		String sleepTimeStr = sleep_time_tv.getText().toString();
		userSettings.sleep_time = sleepTimeStr;
		userSettings.wakeup_time = wakeUpTimeStr;
		Time wakeUptime = new Time();
		wakeUptime.hour = Integer.parseInt(wakeUpTimeStr.split(":")[0]);
		wakeUptime.minute = Integer.parseInt(wakeUpTimeStr.split(":")[1]);
		Time sleepTime = new Time();
		sleepTime.hour = Integer.parseInt(sleepTimeStr.split(":")[0]);
		sleepTime.minute = Integer.parseInt(sleepTimeStr.split(":")[1]);
		boolean isSend = InWatchBlueUtils.setSleepTime(getApplicationContext(), sleepTime, wakeUptime);
		if(isSend){
			userSettings.saveUserSetings();
			UserDataUpload.getInstance(this).uploadUserSettings();
			InWatchBlueUtils.IS_WEAR_WATCH = true;
			sync_sleep_remind_img.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_flashing));
			// After one second the flashing animation is cleared and the success toast is shown,
			// so the icon flashes for about that long.
			sync_sleep_remind_img.postDelayed(new Runnable() {
				@Override
				public void run() {
					sync_sleep_remind_img.setAnimation(null);
					Toast.makeText(SleepMonitorActivity.this, R.string.synchronous_success, 2000).show();
				}
			}, 1000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}
	
	/**
	 * Every path that closes this screen through finish gets the slide-out transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
