/*
 * Edits the sit reminder: an on/off switch, a time and the repeat weekdays, kept as the first
 * object in userSettings.sitRemind. initView loads the settings, copies the stored flags, adds an
 * entry if there is none, then saves and uploads. setRepeatText fills the time and repeat text
 * from that entry, so it depends on initView having set userSettings and the views. Weekdays come
 * back from RepeatActivity under request code 1. The finish button writes everything into the
 * stored entry, broadcasts "sitremind" with "open" or "close", then saves, uploads and closes.
 */
package com.galriza.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.view.TimerPickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SitReminActivity extends BaseActivity implements View.OnClickListener {

	private TextView time;
	private TextView repeat;
	private String repeattext;
	private ImageView sitbtn;
	/**
	 * The stored on/off state read in initView, which seeds both the button and op.
	 */
	private boolean selected;
	/**
	 * Mirrors the button's selection and is what the finish button stores as "sitRemind".
	 */
	private boolean op;
	private UserSettings userSettings;
	private boolean monday = false;
	private boolean tuesday = false;
	private boolean wednesday = false;
	private boolean thursday = false;
	private boolean friday = false;
	private boolean saturday = false;
	private boolean sunday = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sit_remind_settings);
		
		initView();
		setRepeatText();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setRepeatText() {
		// Runs only when an entry exists. An entry freshly created by initView holds only
		// "sitRemind", so the first getBoolean throws and both texts keep their layout defaults.
		if(!userSettings.sitRemind.isNull(0)){
			// Starts with one space and adds each chosen day followed by a space, so Monday and
			// Friday give " <monday> <friday> ", built from the string resources.
			repeattext = " ";
			try {
				JSONObject jo = userSettings.sitRemind.getJSONObject(0);
				if (jo.getBoolean("monday")) {
					repeattext = repeattext + getString(R.string.repeat_monday) + " ";
				}
				if (jo.getBoolean("tuesday")) {
					repeattext = repeattext + getString(R.string.repeat_tuesday) + " ";
				}
				if (jo.getBoolean("wednesday")) {
					repeattext = repeattext + getString(R.string.repeat_wednesday) + " ";
				}
				if (jo.getBoolean("thursday")) {
					repeattext = repeattext + getString(R.string.repeat_thursday) + " ";
				}
				if (jo.getBoolean("friday")) {
					repeattext = repeattext + getString(R.string.repeat_friday) + " ";
				}
				if (jo.getBoolean("saturday")) {
					repeattext = repeattext + getString(R.string.repeat_saturday) + " ";
				}
				if (jo.getBoolean("sunday")) {
					repeattext = repeattext + getString(R.string.repeat_sunday) + " ";
				}
				// With no day chosen, the "no repeat" string replaces the built text.
				if (!jo.getBoolean("monday") && !jo.getBoolean("tuesday")
						&& !jo.getBoolean("wednesday")
						&& !jo.getBoolean("thursday")
						&& !jo.getBoolean("friday")
						&& !jo.getBoolean("saturday")
						&& !jo.getBoolean("sunday")) {
					repeat.setText(getString(R.string.repeat_no));
				} else {
					repeat.setText(repeattext);
				}
				
				time.setText(jo.getString("time"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		userSettings = UserSettings.loaduserSettings();
		if(!userSettings.sitRemind.isNull(0)){
			try {
				JSONObject jo = userSettings.sitRemind.getJSONObject(0);
				// Keys are read in order, so a missing key throws and leaves that flag and every
				// later one at their previous values.
				selected = jo.getBoolean("sitRemind");
				monday = jo.getBoolean("monday");
				tuesday = jo.getBoolean("tuesday");
				wednesday = jo.getBoolean("wednesday");
				thursday = jo.getBoolean("thursday");
				friday = jo.getBoolean("friday");
				saturday = jo.getBoolean("saturday");
				sunday = jo.getBoolean("sunday");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			try {
			// A new entry holds only "sitRemind", set to false because selected still has its
			// default here.
			JSONObject jo = new JSONObject();
				jo.put("sitRemind",selected);
				userSettings.sitRemind.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		time = (TextView)findViewById(R.id.sit_remind_tv);		
		repeat = (TextView) findViewById(R.id.sit_repeat_tv);
		sitbtn = (ImageView) findViewById(R.id.sit_remind_btn);
		sitbtn.setSelected(selected);
		op = selected;
		sitbtn.setOnClickListener(this);
		findViewById(R.id.sit_remind_layout).setOnClickListener(this);
		findViewById(R.id.sit_repeat_layout).setOnClickListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		findViewById(R.id.btn_finish).setOnClickListener(this);
		
		// Settings are saved and uploaded each time the screen opens, even if nothing has changed.
		userSettings.saveUserSetings();
		
		UserDataUpload.getInstance(this).uploadUserSettings();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only answers from the repeat picker (request 1) with RESULT_OK are used. Missing extras
		// count as false, and the text is rebuilt from the fields the same way setRepeatText
		// builds it.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			monday = data.getBooleanExtra("monday", false);
			tuesday = data.getBooleanExtra("tuesday", false);
			wednesday = data.getBooleanExtra("wednesday", false);
			thursday = data.getBooleanExtra("thursday", false);
			friday = data.getBooleanExtra("friday", false);
			saturday = data.getBooleanExtra("saturday", false);
			sunday = data.getBooleanExtra("sunday", false);
			repeattext = " ";
			if (monday) {
				repeattext = repeattext + getString(R.string.repeat_monday) + " ";
			}
			if (tuesday) {
				repeattext = repeattext + getString(R.string.repeat_tuesday) + " ";
			}
			if (wednesday) {
				repeattext = repeattext + getString(R.string.repeat_wednesday) + " ";
			}
			if (thursday) {
				repeattext = repeattext + getString(R.string.repeat_thursday) + " ";
			}
			if (friday) {
				repeattext = repeattext + getString(R.string.repeat_friday) + " ";
			}
			if (saturday) {
				repeattext = repeattext + getString(R.string.repeat_saturday) + " ";
			}
			if (sunday) {
				repeattext = repeattext + getString(R.string.repeat_sunday) + " ";
			}
			if (!monday && !tuesday && !wednesday && !thursday && !friday
					&& !saturday && !sunday) {
				repeat.setText(getString(R.string.repeat_no));
			} else {
				repeat.setText(repeattext);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The slide animation runs on every close, including the back button.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_finish:

			JSONObject jo;
			try {
				jo = new JSONObject();
				// jo is the stored entry itself, not a copy, so the puts below change userSettings
				// before saveUserSetings writes it. The entry exists because initView adds one
				// when none is stored.
				jo =  userSettings.sitRemind.getJSONObject(0);
				jo.put("sitRemind", op);
				jo.put("time", time.getText().toString());
				jo.put("monday", monday);
				jo.put("tuesday", tuesday);
				jo.put("wednesday", wednesday);
				jo.put("thursday", thursday);
				jo.put("friday", friday);
				jo.put("saturday", saturday);
				jo.put("sunday", sunday);
				
				// The button's state decides whether the broadcast carries "open" or "close"; both
				// carry the same time and day flags.
				if(sitbtn.isSelected()){
					Intent ito = new Intent();
					ito.setAction("sitremind");
					ito.putExtra("open", true);
					ito.putExtra("time", time.getText().toString());
					ito.putExtra("monday", jo.getBoolean("monday"));
					ito.putExtra("tuesday",jo.getBoolean("tuesday"));
					ito.putExtra("wednesday", jo.getBoolean("wednesday"));
					ito.putExtra("thursday", jo.getBoolean("thursday"));
					ito.putExtra("friday", jo.getBoolean("friday"));
					ito.putExtra("saturday",   jo.getBoolean("saturday"));
					ito.putExtra("sunday", jo.getBoolean("sunday"));
					sendBroadcast(ito);
				}else{
					Intent itc = new Intent();
					itc.setAction("sitremind");
					itc.putExtra("close", true);
					itc.putExtra("time", time.getText().toString());
					itc.putExtra("monday", jo.getBoolean("monday"));
					itc.putExtra("tuesday",jo.getBoolean("tuesday"));
					itc.putExtra("wednesday", jo.getBoolean("wednesday"));
					itc.putExtra("thursday", jo.getBoolean("thursday"));
					itc.putExtra("friday", jo.getBoolean("friday"));
					itc.putExtra("saturday",   jo.getBoolean("saturday"));
					itc.putExtra("sunday", jo.getBoolean("sunday"));
					sendBroadcast(itc);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a JSONException, so the screen always saves, uploads and closes.
			userSettings.saveUserSetings();
			
			UserDataUpload.getInstance(this).uploadUserSettings();
			
			finish();
			
			break;

		case R.id.sit_remind_btn:
			// Toggles the button, and op follows its new state.
			sitbtn.setSelected(!sitbtn.isSelected());
			if (sitbtn.isSelected() == true) {
				op = true;
			} else {
				op = false;
			}
			break;

		case R.id.sit_remind_layout:
			// The time view is handed to the dialog; the finish button stores whatever text that
			// view holds.
			TimerPickerDialog sleepdialog = new TimerPickerDialog(this,
					R.style.TimePickerDialog, time);
			sleepdialog.show();
			break;
		case R.id.sit_repeat_layout:
			Intent it = new Intent(this, RepeatActivity.class);
			// The "sit" extra and request code 1 pair with the check in onActivityResult.
			it.putExtra("remind", "sit");
			startActivityForResult(it, 1);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

}
