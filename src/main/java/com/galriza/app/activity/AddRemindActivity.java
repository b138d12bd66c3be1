/*
 * Creates or edits one user-defined reminder, kept as a JSON object in UserSettings.definedRemind,
 * and removes it on request. The "add" intent extra picks create mode; otherwise the "name" extra
 * finds the stored entry, which is loaded into obj and the seven day flags. Repeat days come back
 * from RepeatActivity through onActivityResult, and the time is taken from the TextView that
 * TimerPickerDialog writes into. Saving updates or appends obj, broadcasts a "definedremind"
 * intent to open or close the alarms, then saves and uploads the settings before closing. Removing
 * filters the entry out of the array and cancels its alarm request codes.
 */
package com.galriza.app.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.view.TimerPickerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRemindActivity extends BaseActivity implements View.OnClickListener {
	private TextView time;
	private TextView repeat;
	private ImageView addbtn;
	private TextView rembtn;
	private EditText coet;
	/**
	 * Mirrors the selected state of addbtn; in edit mode it is seeded from the stored "defined"
	 * value.
	 */
	private boolean op;
	/**
	 * In edit mode this becomes the entry held inside definedRemind, so the puts on save change
	 * the stored reminder in place.
	 */
	private JSONObject obj = new JSONObject();
	private boolean monday = false;
	private boolean tuesday = false;
	private boolean wednesday = false;
	private boolean thursday = false;
	private boolean friday = false;
	private boolean saturday = false;
	private boolean sunday = false;
	/**
	 * Repeat label built from the day flags; it starts with a space and has a space after every
	 * day.
	 */
	private String repeattext;
	private LinearLayout open;
	private UserSettings userSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_remind);
		initView();
		setRepeatText();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void initView() {
		// Settings are saved and uploaded each time this screen opens, as well as after a save or
		// a removal.
		userSettings = UserSettings.loaduserSettings();
		userSettings.saveUserSetings();
		UserDataUpload.getInstance(this).uploadUserSettings();

		time = (TextView) findViewById(R.id.add_remind_tv);
		repeat = (TextView) findViewById(R.id.add_repeat_tv);
		addbtn = (ImageView) findViewById(R.id.add_remind_btn);
		rembtn = (TextView) findViewById(R.id.remove_btn);
		coet = (EditText) findViewById(R.id.add_text_et);
		findViewById(R.id.add_remind_layout).setOnClickListener(this);
		findViewById(R.id.add_repeat_layout).setOnClickListener(this);
		open = (LinearLayout) findViewById(R.id.open_remind_layout);
		// Edit mode only: the open toggle and the remove button are shown, and they stay hidden
		// when adding.
		if (!getIntent().getBooleanExtra("add", false)) {
			open.setVisibility(View.VISIBLE);
			rembtn.setVisibility(View.VISIBLE);
			try {
				// Null slots are skipped, and if several entries share the name, the last one
				// wins.
				for (int i = 0; i < userSettings.definedRemind.length(); i++) {
					if (!userSettings.definedRemind.isNull(i)) {
						if (userSettings.definedRemind
								.getJSONObject(i)
								.getString("name")
								.equals(getIntent().getStringExtra("name"))) {
							obj = userSettings.definedRemind.getJSONObject(i);
						}
					}
				}
				// If no entry matched, obj is still empty and the first getBoolean throws, so the
				// day flags, op and the text fields keep their defaults.
				monday=obj.getBoolean("monday");
				tuesday=obj.getBoolean("tuesday");
				wednesday=obj.getBoolean("wednesday");
				thursday=obj.getBoolean("thursday");
				friday=obj.getBoolean("friday");
				saturday=obj.getBoolean("saturday");
				sunday=obj.getBoolean("sunday");
				op = obj.getBoolean("defined");
				coet.setText(getIntent().getStringExtra("name"));
				time.setText(obj.getString("time"));
				setRepeatText();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// In create mode op is false, so the toggle starts unselected. A new reminder is still
		// stored with defined set to true.
		addbtn.setSelected(op);
		
		addbtn.setOnClickListener(this);
		rembtn.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
	}
	/**
	 * Runs only in edit mode and only once obj holds a "monday" key, so it does nothing for an
	 * empty obj. For example, with monday and friday true the label is a space, the monday string,
	 * a space, the friday string and a space. With no day set it shows repeat_no instead.
	 */
	private void setRepeatText() {
		if (!getIntent().getBooleanExtra("add", false)) {
			if (obj.has("monday")) {
				repeattext = " ";
				try {
					if (obj != null) {
						if (obj.getBoolean("monday")) {
							repeattext += getString(R.string.repeat_monday)
									+ " ";
						}
						if (obj.getBoolean("tuesday")) {
							repeattext += getString(R.string.repeat_tuesday)
									+ " ";
						}
						if (obj.getBoolean("wednesday")) {
							repeattext += getString(R.string.repeat_wednesday)
									+ " ";
						}
						if (obj.getBoolean("thursday")) {
							repeattext += getString(R.string.repeat_thursday)
									+ " ";
						}
						if (obj.getBoolean("friday")) {
							repeattext += getString(R.string.repeat_friday)
									+ " ";
						}
						if (obj.getBoolean("saturday")) {
							repeattext += getString(R.string.repeat_saturday)
									+ " ";
						}
						if (obj.getBoolean("sunday")) {
							repeattext += getString(R.string.repeat_sunday)
									+ " ";
						}
						if (!obj.getBoolean("monday")
								&& !obj.getBoolean("tuesday")
								&& !obj.getBoolean("wednesday")
								&& !obj.getBoolean("thursday")
								&& !obj.getBoolean("friday")
								&& !obj.getBoolean("saturday")
								&& !obj.getBoolean("sunday")) {
							repeat.setText(getString(R.string.repeat_no));

						} else {
							repeat.setText(repeattext);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Request code 1 matches the RepeatActivity launch in onClick. The label is built from the new
	 * flags rather than from obj, so obj keeps its old days until the save writes the flags back.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A day missing from the result extras counts as false.
			monday = data.getBooleanExtra("monday", false);
			tuesday = data.getBooleanExtra("tuesday", false);
			wednesday = data.getBooleanExtra("wednesday", false);
			thursday = data.getBooleanExtra("thursday", false);
			friday = data.getBooleanExtra("friday", false);
			saturday = data.getBooleanExtra("saturday", false);
			sunday = data.getBooleanExtra("sunday", false);
			repeattext = " ";
			if (monday) {
				repeattext += getString(R.string.repeat_monday) + " ";
			}
			if (tuesday) {
				repeattext += getString(R.string.repeat_tuesday) + " ";
			}
			if (wednesday) {
				repeattext += getString(R.string.repeat_wednesday) + " ";
			}
			if (thursday) {
				repeattext += getString(R.string.repeat_thursday) + " ";
			}
			if (friday) {
				repeattext += getString(R.string.repeat_friday) + " ";
			}
			if (saturday) {
				repeattext += getString(R.string.repeat_saturday) + " ";
			}
			if (sunday) {
				repeattext += getString(R.string.repeat_sunday) + " ";
			}
			if (!monday && !tuesday && !wednesday && !thursday && !friday
					&& !saturday && !sunday) {
				repeat.setText(getString(R.string.repeat_no));

			} else {
				repeat.setText(repeattext);
			}

		}
	}
	/**
	 * Every close path, whether back, save or remove, goes through here and gets the same exit
	 * animation.
	 */
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_right_out);
	}
	/**
	 * Checks for a name clash only when adding. It does an exact, case-sensitive compare and
	 * returns at the first match. In edit mode it always returns false, so a rename is not checked
	 * against other entries.
	 */
	private boolean isexist(){
		boolean result=false;
		if (getIntent().getBooleanExtra("add", false)) {
			for (int i=0; i < userSettings.definedRemind.length();i++){
			if (!userSettings.definedRemind.isNull(i)) {
				try {
					if (userSettings.definedRemind.getJSONObject(i).getString("name").equals(coet.getText().toString())) {
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			}
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:
			// The clash check runs before the empty-name check, and neither failure saves anything
			// or closes the screen.
			if (isexist()) {
				Toast.makeText(getApplicationContext(), "提醒名称已存在，请更改", 0).show();
			} else if (TextUtils.isEmpty(coet.getText())) {
				Toast.makeText(getApplicationContext(), "填写提醒名称", 0).show();
				
			} else {
				try {
					// Editing keeps the existing id, so the alarm request codes derived from it
					// stay the same.
					if (!getIntent().getBooleanExtra("add", false)) {
						obj.put("name", coet.getText().toString());
						obj.put("time", time.getText().toString());
						obj.put("defined", op);

						obj.put("monday", monday);
						obj.put("tuesday", tuesday);
						obj.put("wednesday", wednesday);
						obj.put("thursday", thursday);
						obj.put("friday", friday);
						obj.put("saturday", saturday);
						obj.put("sunday", sunday);
					} else {
						// Adding builds a fresh obj and appends it to definedRemind. It is stored
						// only through the save below.
						obj.put("name", coet.getText().toString());
						obj.put("time", time.getText().toString());
						// The id is one more than the largest id in use, so it never takes the alarm
						// request codes of a remaining reminder after a deletion.
						int id = 0;
						for (int i = 0; i < userSettings.definedRemind.length(); i++) {
							id = Math.max(id, userSettings.definedRemind.optJSONObject(i) == null ? 0 : userSettings.definedRemind.optJSONObject(i).optInt("id"));
						}
						obj.put("id", id + 1);
						obj.put("defined", true);
						obj.put("monday", monday);
						obj.put("tuesday", tuesday);
						obj.put("wednesday", wednesday);
						obj.put("thursday", thursday);
						obj.put("friday", friday);
						obj.put("saturday", saturday);
						obj.put("sunday", sunday);
						userSettings.definedRemind.put(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Both broadcasts carry the same id, name, time and day extras. Only the
					// "open" or "close" flag differs, and it is chosen from the saved defined
					// value.
					if (obj.getBoolean("defined")) {
						// 开启定义的提醒
						Intent ito = new Intent();
						ito.setAction("definedremind");
						ito.putExtra("open", true);
						ito.putExtra("id", obj.getInt("id"));
						ito.putExtra("name", obj.getString("name"));
						ito.putExtra("time", obj.getString("time"));
						ito.putExtra("monday", obj.getBoolean("monday"));
						ito.putExtra("tuesday", obj.getBoolean("tuesday"));
						ito.putExtra("wednesday", obj.getBoolean("wednesday"));
						ito.putExtra("thursday", obj.getBoolean("thursday"));
						ito.putExtra("friday", obj.getBoolean("friday"));
						ito.putExtra("saturday", obj.getBoolean("saturday"));
						ito.putExtra("sunday", obj.getBoolean("sunday"));
						sendBroadcast(ito);
					} else {
						// 关闭定义的提醒
						Intent itc = new Intent();
						itc.setAction("definedremind");
						itc.putExtra("close", true);
						itc.putExtra("id", obj.getInt("id"));
						itc.putExtra("name", obj.getString("name"));
						itc.putExtra("time", obj.getString("time"));
						itc.putExtra("monday", obj.getBoolean("monday"));
						itc.putExtra("tuesday", obj.getBoolean("tuesday"));
						itc.putExtra("wednesday", obj.getBoolean("wednesday"));
						itc.putExtra("thursday", obj.getBoolean("thursday"));
						itc.putExtra("friday", obj.getBoolean("friday"));
						itc.putExtra("saturday", obj.getBoolean("saturday"));
						itc.putExtra("sunday", obj.getBoolean("sunday"));
						sendBroadcast(itc);
					}
				} catch (Exception e) {

				}
				// Runs after the broadcast, even if building the broadcast threw and was
				// swallowed.
				userSettings.saveUserSetings();
				UserDataUpload.getInstance(this).uploadUserSettings();
				finish();
			}
			break;
		case R.id.add_remind_btn:
			// Only flips op. Nothing is stored or broadcast until the finish button is pressed.
			addbtn.setSelected(!addbtn.isSelected());
			if (addbtn.isSelected()) {
				op = true;
			} else {
				op = false;
			}
			break;
		case R.id.add_remind_layout:
			// The dialog gets the time TextView, and the save reads the time back from that view's
			// text.
			final TimerPickerDialog sleepdialog = new TimerPickerDialog(this,
					R.style.TimePickerDialog, time);
			sleepdialog.show();
			break;
		case R.id.add_repeat_layout:
			Intent it = new Intent(this, RepeatActivity.class);
			// Request code 1 here must match the check in onActivityResult.
			it.putExtra("remind", "defined");
			startActivityForResult(it, 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.remove_btn:
			// 删除定义的提醒
			try {
				// Rebuilds the array without every entry named like the "name" extra and without
				// null slots. The field is then pointed at the new array.
				JSONArray tempArray=new JSONArray();
				for (int i = 0; i < userSettings.definedRemind.length(); i++) {
						if (userSettings.definedRemind.isNull(i))
							continue;
						if (!userSettings.definedRemind
								.getJSONObject(i)
								.getString("name")
								.equals(getIntent().getStringExtra("name"))) {
							tempArray.put(userSettings.definedRemind.getJSONObject(i));
						}
				}
				userSettings.definedRemind=tempArray;
				// Alarm request codes are id * 11 + k for k = 1 to 8, so id 3 clears codes 34 to 41
				// and no other reminder's. These must match the codes used when the alarms were set
				// or nothing is cancelled.
				cancelRemind(AddRemindActivity.this, obj.getInt("id") * 11 + 1);
				cancelRemind(AddRemindActivity.this, obj.getInt("id") * 11 + 2);
				cancelRemind(AddRemindActivity.this, obj.getInt("id") * 11 + 3);
				cancelRemind(AddRemindActivity.this, obj.getInt("id") * 11 + 4);
				cancelRemind(AddRemindActivity.this, obj.getInt("id") * 11 + 5);
				cancelRemind(AddRemindActivity.this, obj.getInt("id") * 11 + 6);
				cancelRemind(AddRemindActivity.this, obj.getInt("id") * 11 + 7);
				cancelRemind(AddRemindActivity.this, obj.getInt("id") * 11 + 8);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Runs whether or not the cancels succeeded.
			userSettings.saveUserSetings();
			UserDataUpload.getInstance(this).uploadUserSettings();
			finish();
			break;
		}
	}
	/**
	 * AlarmManager.cancel matches a PendingIntent by request code and an equal intent. The intent
	 * must target RemindActivity with the same code that was used when the alarm was set.
	 * FLAG_UPDATE_CURRENT lets the call reuse or create a matching PendingIntent.
	 */
	private void cancelRemind(Context context, int code) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(context.ALARM_SERVICE);
		Intent it = new Intent(context, RemindActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context,
				(code), it, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}
}
