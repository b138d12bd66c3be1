/*
 * Shows the reminder settings screen: call, SMS and drink on/off switches, rows that open the
 * sleep and long-sit reminder screens, and a list of user-defined reminders read from
 * UserSettings.definedRemind. A switch tap flips its selected state, copies it into UserSettings,
 * saves locally and uploads. It then either sends a command to the watch or broadcasts a
 * drink-reminder intent. A list row or the add button opens AddRemindActivity, and settings are
 * reloaded on every resume.
 */
package com.galriza.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.view.RemindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindSettingsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView tel_remind_btn, sms_remind_btn, drink_remind_btn;
	private UserSettings userSettings;
	private TextView drink_remind_tv;

	private SimpleAdapter sAdapter;
	private ListView listView;
	/**
	 * Reminder names in the same order as the rows of sAdapter, so a clicked position indexes
	 * straight into this list.
	 */
	private List<String> name;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads settings and rebuilds the list each time the screen comes back to the front, so
		// a reminder added or edited in AddRemindActivity shows without restarting this activity.
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_settings);
		initView();
	}

	private void initView() {
		// A fresh copy is loaded on each call, so the switches start from the saved values and
		// onClick writes into this copy.
		userSettings = UserSettings.loaduserSettings();
		((TextView) findViewById(R.id.tv_title)).setText(R.string.remind_setting);
		findViewById(R.id.btn_back).setOnClickListener(this);
		tel_remind_btn = (ImageView) findViewById(R.id.tel_remind_btn);
		tel_remind_btn.setSelected(userSettings.telRemind);
		sms_remind_btn = (ImageView) findViewById(R.id.sms_remind_btn);
		sms_remind_btn.setSelected(userSettings.smsRemind);
		drink_remind_tv = (TextView) findViewById(R.id.drink_remind_tv);
		drink_remind_btn = (ImageView) findViewById(R.id.drink_remind_btn);
		drink_remind_btn.setSelected(userSettings.drinkRemind);

		tel_remind_btn.setOnClickListener(this);
		sms_remind_btn.setOnClickListener(this);
		drink_remind_btn.setOnClickListener(this);
		findViewById(R.id.sleep_remind_layout).setOnClickListener(this);
		findViewById(R.id.longsit_remind_layout).setOnClickListener(this);

		findViewById(R.id.iv_right).setOnClickListener(this);
		
		// With no defined reminders the list is left as the layout declares it and no adapter is
		// set.
		if(userSettings.definedRemind!=null){
			updateview();
		}
	}

	private void updateview() {
		List<Map<String, String>> item = new ArrayList<Map<String, String>>();
		name = new ArrayList<String>();
		// An entry whose name or time cannot be read is skipped: the name goes into name and the
		// map into item only after both reads succeed, which keeps the two lists aligned by index.
		for (int i = 0; i < userSettings.definedRemind.length(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			try {
				JSONObject jo = userSettings.definedRemind.getJSONObject(i);
				map.put("name", jo.getString("name"));
				map.put("time", jo.getString("time"));
				name.add(jo.getString("name"));
				item.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		sAdapter = new SimpleAdapter(this, item,
				R.layout.activity_remind_listview, new String[] { "name",
						"time" }, new int[] { R.id.name_remind_tv,
						R.id.time_remind_tv });
		listView = (ListView) findViewById(R.id.listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(sAdapter);
		// Must run after setAdapter, since setLvHeight measures rows taken from the list's current
		// adapter.
		setLvHeight();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent in = new Intent(RemindSettingsActivity.this,
						AddRemindActivity.class);
				in.putExtra("add", false);
				// Identifies the reminder to AddRemindActivity by its name, with add set to false.
				in.putExtra("name", name.get(position));
				startActivity(in);
			}
		});
	}

	/**
	 * Sets the list height to the rows' measured heights plus one divider between each pair of
	 * rows, so every row shows at once; three rows of 60 px with a 2 px divider give 180 + 2 × 2 =
	 * 184 px.
	 */
	@SuppressWarnings("deprecation")
	private void setLvHeight() {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View itemView = adapter.getView(i, null, listView);
			// measure(0, 0) passes size 0 with mode UNSPECIFIED on both axes, so each row reports
			// its natural height.
			itemView.measure(0, 0);
			totalHeight += itemView.getMeasuredHeight();
		}

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		layoutParams.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_right:
			Intent ii = new Intent(RemindSettingsActivity.this,
					AddRemindActivity.class);
			ii.putExtra("add", true);
			startActivity(ii);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.tel_remind_btn:
			// Call and SMS switches follow the same order: toggle, save locally, upload, and only
			// when turned on send the matching command to the watch; turning one off sends nothing
			// to the watch here.
			tel_remind_btn.setSelected(!tel_remind_btn.isSelected());
			userSettings.telRemind = tel_remind_btn.isSelected();
			userSettings.saveUserSetings();
			UserDataUpload.getInstance(this).uploadUserSettings();
			if (tel_remind_btn.isSelected()) {
				InWatchBlueUtils.telRemind(this);
			}
			break;
		case R.id.sms_remind_btn:
			sms_remind_btn.setSelected(!sms_remind_btn.isSelected());
			userSettings.smsRemind = sms_remind_btn.isSelected();
			userSettings.saveUserSetings();
			UserDataUpload.getInstance(this).uploadUserSettings();
			if (sms_remind_btn.isSelected()) {
				InWatchBlueUtils.smsRemind(this);
			}
			break;
		case R.id.drink_remind_btn:
			drink_remind_btn.setSelected(!drink_remind_btn.isSelected());
			userSettings.drinkRemind = drink_remind_btn.isSelected();
			userSettings.saveUserSetings();
			UserDataUpload.getInstance(this).uploadUserSettings();
			// Both branches broadcast the action drinkremind; turning on puts extra open=true and
			// shows a confirmation dialog, turning off puts extra close=true instead.
			if(drink_remind_btn.isSelected()){
				Dialog dia = new RemindDialog(this, "饮水提醒", getString(R.string.drink_remind_succeed));
				dia.show();
				Intent ito = new Intent();
				ito.setAction("drinkremind");
				ito.putExtra("open", true);
				sendBroadcast(ito);
			}else{
				Intent itc = new Intent();
				itc.setAction("drinkremind");
				itc.putExtra("close", true);
				sendBroadcast(itc);
			}
			break;
		case R.id.sleep_remind_layout:
			Intent in = new Intent(RemindSettingsActivity.this,SleepRemindActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.longsit_remind_layout:
			Intent itt = new Intent(RemindSettingsActivity.this,SitReminActivity.class);
			startActivity(itt);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Overridden so that every call to finish, including the back button case above, plays the
	 * reverse slide animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
