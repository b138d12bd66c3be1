/*
 * Drives the home screen: a ListView whose header rows show progress against food, sport and sleep
 * targets, home buttons and an optional food suggestion, above the event logs read from the
 * per-user database. Shaking the phone or tapping the sync image runs yaoyiyao, which asks the
 * user to bind a device, connects over Bluetooth with a 15-second timeout handled by the handler,
 * or starts a sport-data sync. Sync broadcasts push step and energy totals into the progress
 * header. The shake listener is registered in onResume and removed in onPause, the broadcast
 * receiver is registered in initView and removed in onDestroy, and per-user SharedPreferences
 * decide whether the food suggestion is shown.
 */
package com.galriza.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aretha.slidemenu.SlideMenu;
import com.galriza.app.BaseFragment;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.AddDietRecordActivity;
import com.galriza.app.activity.ConnectDevice1Activity;
import com.galriza.app.activity.DayIndexsActivity;
import com.galriza.app.activity.SelectedCookBookActivity;
import com.galriza.app.bluetooth.BluetoothOpertionUtils;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.common.CommonDaoMaster;
import com.galriza.app.data.common.FoodSuggestionDao;
import com.galriza.app.data.common.model.FoodSuggestion;
import com.galriza.app.data.user.EventLogDao;
import com.galriza.app.data.user.HealthPlanDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDaoSession;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.data.user.model.HealthPlan;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.EvenLogAdapter;
import com.galriza.app.view.EventLogView;
import com.galriza.app.view.FoodSuggestionView;
import com.galriza.app.view.HomeButtonView;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ToastUtils;
import com.gartenix.lib.util.ValueStorage;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MainFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Message code for a detected shake, kept apart from code 100, which the handler uses for the
	 * Bluetooth connect timeout.
	 */
	private static final int SENSOR_SHAKE = 10;

	private ImageView iv_left;
	private ImageView iv_right;
	private TextView yaoyiyao_hint;
	private ImageView yaoyiyao_icon_img;
	private ImageView no_connect_img;

	private View contentView;

	// 震动马达
	private Vibrator vibrator;
	// 传感器
	private SensorManager sensorManager;

	/**
	 * Non-null while the bind prompt is showing; yaoyiyao checks it so repeated shakes do not
	 * stack prompts, and both prompt buttons reset it to null.
	 */
	private AlertDialog.Builder alert;
	/**
	 * The "connecting" dialog shown by reConnect; the handler dismisses it when the 15-second
	 * timeout message arrives.
	 */
	private Dialog dialog;

	/**
	 * Per-user preferences opened in onCreate; they hold food_type and need_show_food_suggestion,
	 * which getFoodSuggestion, the suggestion dialog and onActivityResult read and write.
	 */
	SharedPreferences sp;

	public MainFragment(SlideMenu slideMenu) {
		super(slideMenu);
	}

	/**
	 * 重力感应器响应
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		// Fires a shake when the absolute reading on any one axis exceeds 19. It vibrates for 200
		// ms and hands the work to the handler, so yaoyiyao runs through the handler's message
		// queue instead of inside the sensor callback.
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			int medumValue = 19;
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {
				vibrator.vibrate(200);
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				handler.sendMessage(msg);
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Builds a query window 86400 wide, based on SportFragment.getCurrentTime(now, 4) and shifted
	 * back by backTime minutes when sleep crosses midnight, so an overnight sleep that began
	 * before the base time still falls in the window. Example: sleep 23:30 and wake 07:00 give
	 * backTime = (24 - 23) * 60 - (30 - 3) = 33, so the window starts 33 * 60 earlier. When the
	 * wake hour is not below the sleep hour, backTime stays 0. Both times must be "H:M" strings,
	 * or parseInt or the split index throws.
	 */
	private List<EventLog> getEventLogs() {
		userSettings = UserSettings.loaduserSettings();
		String sleepTime = userSettings.sleep_time;
		int hour = Integer.parseInt(sleepTime.split(":")[0]);
		int minute = Integer.parseInt(sleepTime.split(":")[1]);
		int wakuHour = Integer
				.parseInt(userSettings.wakeup_time.split(":")[0]);
		int backTime = 0;
		if (wakuHour < hour) {
			backTime = ((24 - hour) * 60 - (minute - 3));
		}
		List<EventLog> eventLogList = UserDaoMaster
				.getDefaultDaoSessionForUser(getActivity())
				.getEventLogDao()
				.queryBuilder()
				.orderDesc(EventLogDao.Properties.Create_time)
				.where(EventLogDao.Properties.Create_time
						.gt(SportFragment.getCurrentTime(
								System.currentTimeMillis(), 4)
								- backTime * 60),
						EventLogDao.Properties.Create_time.lt(SportFragment
								.getCurrentTime(System.currentTimeMillis(), 4)
								+ 86400 - backTime * 60))
				.orderDesc(EventLogDao.Properties.Create_time).list();
		return eventLogList;
	}

	private HomeButtonView mHomeButtonView;
	private EventLogView mEventLogView;
	private FoodSuggestion mFoodSuggestion;
	private FoodSuggestionView mSuggestionView;
	private EvenLogAdapter mAdapter;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE; the file name is keyed by the login user's furuiId, so
		// each account keeps its own suggestion state.
		sp = getActivity().getSharedPreferences(
				"user_" + InWatchApp.app.getLoginUser().furuiId, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Nulling mAdapter makes the next updataData rebuild the header views and adapter on this
		// newly inflated ListView instead of refreshing views from an earlier one.
		contentView = inflater.inflate(R.layout.fragment_main, null);
		mListView = (ListView) contentView.findViewById(R.id.listview);
		mAdapter = null;
		if (contentView != null) {
			initView();
		} else {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		return contentView;

	}

	@Override
	public void onResume() {
		super.onResume();

		// sensorManager is only set in onViewCreated, so the null check covers a resume that comes
		// before any view exists; onPause removes this same listener.
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		// initView has already called updataData for a new view, so this call takes the refresh
		// branch and reloads logs and targets each time the fragment returns to the foreground.
		if (getActivity() != null) {
			updataData();
		}

	}

	private View noConnectLayout = null;

	private void initView() {

		iv_left = (ImageView) contentView.findViewById(R.id.iv_left);
		iv_right = (ImageView) contentView.findViewById(R.id.iv_right);
		to_sync_data_img = (ImageView) contentView
				.findViewById(R.id.to_sync_data_img);
		to_sync_data_img_percent = (TextView) contentView
				.findViewById(R.id.to_sync_data_img_percent);

		to_sync_data_img.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);

		updataData();

		IntentFilter intentFilter = new IntentFilter();
		// Only the SPORT_DATA_SYNC action and the connected action get their own handling in the
		// receiver; any other action here, in practice the disconnect, cancels the pending connect
		// timeout.
		intentFilter.addAction("ti.android.ble.common.ACTION_GATT_CONNECTED");
		intentFilter.addAction("ti.android.ble.common.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.inwatch.health.SPORT_DATA_SYNC");
		// The receiver stays registered until onDestroy unregisters it from the activity.
		getActivity().registerReceiver(mGattUpdateReceiver, intentFilter);

	}

	private ImageView to_sync_data_img;
	private TextView to_sync_data_img_percent;
	private UserSettings userSettings;

	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			if (paramIntent.getAction().equals(
					"ti.android.ble.common.ACTION_GATT_CONNECTED")) {
			} else {
				if (paramIntent.getAction().equals(
						"com.inwatch.health.SPORT_DATA_SYNC")) {
					int state = paramIntent.getIntExtra("state", 0);
					// State 97 carries today's totals. They go to the header as "energy:steps",
					// with sleep minutes from getSleeptime as "minutes:0", against freshly read
					// targets.
					if (state == 99) {
						paramIntent.getIntExtra("percent", 0);
					} else if (state == 97) {
						int today_steps = paramIntent.getIntExtra(
								"today_steps", 0);
						int today_energy = paramIntent.getIntExtra(
								"today_energy", 0);
						int targets[] = getTargetValue(getActivity());
						int sleep_time = getSleeptime();
						mEventLogView.setupViewTemp(targets, today_energy + ":"
								+ today_steps, sleep_time + ":" + 0);
					}
				} else {
					// Removing message 100 drops the pending 15-second timeout, so no timeout or
					// success toast follows once the link has dropped.
					handler.removeMessages(100);
				}
			}
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages can arrive after the fragment is detached, since the shake listener and the
			// delayed timeout outlive the click, so everything is skipped when there is no
			// activity.
			if (getActivity() != null) {
				BluetoothOpertionUtils instanceBluetoothOpertionUtils = BluetoothOpertionUtils
						.getInstance(getActivity().getApplicationContext());
				switch (msg.what) {
				case SENSOR_SHAKE:
					L.i("检测到摇晃，执行操作！");
					yaoyiyao();
					break;
				// Posted by yaoyiyao 15 seconds after a reconnect starts. It closes the connecting
				// dialog and reports timeout or success from the connection state at that moment.
				case 100:
					if (instanceBluetoothOpertionUtils != null
							&& !instanceBluetoothOpertionUtils.isConnented()) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(
								getActivity().getApplicationContext(),
								getText(R.string.bluetootn_connectingTimeout_toast),
								2000).show();
					} else if (instanceBluetoothOpertionUtils.isConnented()) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(
								getActivity().getApplicationContext(),
								getText(R.string.bluetootn_connectingSuccess_toast)
										.toString(), 2000).show();
					}
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * The first call after a view is created builds the header rows. Headers go in before
	 * setAdapter, which older ListView versions require. Later calls only re-bind targets, re-bind
	 * the suggestion fetched on the first call, and swap the log list into the adapter; the
	 * suggestion is not fetched again.
	 */
	private void updataData() {
		List<EventLog> list = getEventLogs();

		int[] targets = getTargetValue(getActivity());

		if (mAdapter == null) {
			mEventLogView = (EventLogView) LayoutInflater.from(getActivity())
					.inflate(R.layout.item_event_log, null);
			mEventLogView.setupView(targets);
			mListView.addHeaderView(mEventLogView);

			mHomeButtonView = (HomeButtonView) LayoutInflater.from(
					getActivity()).inflate(R.layout.item_home_button, null);
			mListView.addHeaderView(mHomeButtonView);

			// find suggestion to eatable
			mFoodSuggestion = getFoodSuggestion();
			// With no suggestion, mSuggestionView stays null; later refreshes, the dialog and
			// onActivityResult all work with that null header.
			if (mFoodSuggestion != null) {
				mSuggestionView = (FoodSuggestionView) LayoutInflater.from(
						getActivity()).inflate(R.layout.item_event_suggestion,
						null);
				mSuggestionView.setupView(mFoodSuggestion);
				mListView.addHeaderView(mSuggestionView);
				mSuggestionView
						.setOnClickListener(new MySuggestionClickListener());
			} else {
				mSuggestionView = null;
			}

			mAdapter = new EvenLogAdapter(getActivity(), list);
			mListView.setAdapter(mAdapter);

		} else {
			mEventLogView.setupView(targets);

			if (mSuggestionView != null)
				mSuggestionView.setupView(mFoodSuggestion);
			mAdapter.update(list);

		}
	}

	private class MySuggestionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			new SuggestionDialog(getActivity()).show();
		}

	}

	/**
	 * Reads the food, sport and sleep targets from the user's health plan,
	 * falling back to defaults.
	 */
	public static int[] getTargetValue(Context context) {

		UserDaoSession daoSession = UserDaoMaster
				.getDefaultDaoSessionForUser(context);
		QueryBuilder<HealthPlan> qb = daoSession.getHealthPlanDao()
				.queryBuilder();
		qb.where(HealthPlanDao.Properties.Uid
				.eq(InWatchApp.app.getLoginUser().furuiId));
		List<HealthPlan> healthPlans = qb.list();
		int[] value = { 1921, 577, 7 };
		if (healthPlans != null && healthPlans.size() > 0) {
			String detail = healthPlans.get(0).getDetail();
			if (!TextUtils.isEmpty(detail)) {
				JSONObject detailJson;
				try {
					detailJson = new JSONObject(detail);
					value[0] = detailJson.getInt("food_target");
					value[1] = detailJson.getInt("sport_target");
					value[2] = detailJson.getInt("sleep_target");
				} catch (JSONException e) {
					value[0] = 1921;
					value[1] = 577;
					value[2] = 7;
					e.printStackTrace();
				}

			}
		} else {
			value[0] = 1921;
			value[1] = 577;
			value[2] = 7;
		}

		return value;

	}

	private FoodSuggestion getFoodSuggestion() {
		FoodSuggestion suggestion = null;
		int type = Utils.getSuggestionDayState();
		// When the day state differs from the stored one (stored default -1), the "show" flag is
		// set again, so a suggestion the user dismissed comes back once the day state changes.
		// Example: stored 1 and current 2 set the flag true, then 2 is stored.
		if (type != sp.getInt("food_type", -1)) {
			sp.edit().putBoolean("need_show_food_suggestion", true).commit();
		}
		sp.edit().putInt("food_type", type).commit();
		// A day state of -1 always yields null, so no suggestion header is added. Otherwise the
		// first FoodSuggestion row with that diet type is used, and only while the flag is still
		// true.
		if (type != -1) {
			boolean needShow = sp
					.getBoolean("need_show_food_suggestion", true);
			if (needShow) {
				List<FoodSuggestion> list = CommonDaoMaster
						.getDefaultDaoSession(getActivity()).getFoodSuggestionDao()
						.queryBuilder()
						.where(FoodSuggestionDao.Properties.Diet_type.eq(type))
						.list();
				if (list != null && !list.isEmpty())
					suggestion = list.get(0);
			}
		}
		return suggestion;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView and before onResume, so the sensor and vibrator services exist
		// by the time onResume registers the listener.
		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
	}

	@Override
	public void onClick(View v) {
		// Any tap first closes an open slide menu, so the menu and a new screen do not overlap;
		// iv_right then opens it again.
		if (slideMenu.isOpen()) {
			slideMenu.close(true);
		}
		switch (v.getId()) {
		case R.id.iv_right:
			slideMenu.open(true, true);
			break;
		case R.id.yaoyiyao_hint:
			yaoyiyao();
			break;
		case R.id.iv_left:
			getActivity().finish();
			break;
		case R.id.to_sync_data_img:
			yaoyiyao();
			break;
		// The indexsType values 0, 1 and 2 follow the same food, sport, sleep order as the array
		// from getTargetValue.
		case R.id.layout_food:
			toDayIndexs(0);
			break;
		case R.id.layout_sport:
			toDayIndexs(1);
			break;
		case R.id.layout_sleep:
			toDayIndexs(2);
			break;
		default:
			break;
		}
	}

	private void toDayIndexs(int indexsType) {

		Intent in = new Intent(getActivity(), DayIndexsActivity.class);
		in.putExtra("indexs_type", indexsType);
		startActivity(in);

	}

	private int getSleeptime() {
		UserSettings userSettings = UserSettings.loaduserSettings();
		String sleepTime = userSettings.sleep_time;
		int sleepHour = Integer.parseInt(sleepTime.split(":")[0]);
		int sleepMinute = Integer.parseInt(sleepTime.split(":")[1]);
		int wakeHour = Integer
				.parseInt(userSettings.wakeup_time.split(":")[0]);
		int wakeMinute = Integer
				.parseInt(userSettings.wakeup_time.split(":")[1]);

		Calendar c = Calendar.getInstance();
		int now_hour = c.get(Calendar.HOUR_OF_DAY);
		int now_minute = c.get(Calendar.MINUTE);
		int result = 0;
		if (wakeHour > sleepHour) {
			if (now_hour * 60 + now_minute < sleepHour * 60 + sleepMinute) {
				result = 0;
			} else {
				if (now_hour * 60 + now_minute >= sleepHour * 60 + sleepMinute
						&& now_hour * 60 + now_minute <= wakeHour * 60
								+ wakeMinute) {
					result = (now_hour * 60 + now_minute)
							- (sleepHour * 60 + sleepMinute);
				} else {
					result = (wakeHour * 60 + wakeMinute)
							- (sleepHour * 60 + sleepMinute);
				}
			}
		} else {
			if (now_hour * 60 + now_minute >= sleepHour * 60 + sleepMinute) {
				result = (now_hour * 60 + now_minute)
						- (sleepHour * 60 + sleepMinute);
			} else {
				if (now_hour * 60 + now_minute <= wakeHour * 60 + wakeMinute) {
					result = (now_hour * 60 + now_minute)
							+ (1440 - (sleepHour * 60 + sleepMinute));
				} else {
					if (now_hour * 60 + now_minute > wakeHour * 60 + wakeMinute) {
						result = (wakeHour * 60 + wakeMinute)
								+ (1440 - (sleepHour * 60 + sleepMinute));
					}
				}
			}

		}
		return result;
	}

	@SuppressLint("NewApi")
	private void yaoyiyao() {
		// Three checks in turn: Bluetooth LE support on the phone, a bound device for the login
		// user, then the connection state. Only a bound, supported device gets a connect attempt
		// or a sync.
		if (!getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(getActivity(), R.string.soft_blue_support,
					Toast.LENGTH_LONG).show();
		} else if (!InWatchApp.app.getLoginUser().isBindDevice) {
			// A prompt that is already open leaves alert non-null, so further shakes do nothing
			// until a button clears it.
			if (alert == null) {
				showBindAlert();
			}
		} else {
			final BluetoothOpertionUtils instanceBluetoothOpertionUtils = BluetoothOpertionUtils
					.getInstance(getActivity().getApplicationContext());

			if (!instanceBluetoothOpertionUtils.isConnented()) {// 断开连接先去连接蓝牙
				final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
						.getSystemService(Context.BLUETOOTH_SERVICE);

				final BluetoothAdapter bluetoothAdapter = bluetoothManager
						.getAdapter();
				int REQUEST_ENABLE_BT = 1;
				// 检查设备上是否支持蓝牙
				if (bluetoothAdapter == null) {
					Toast.makeText(getActivity(),
							R.string.error_bluetooth_not_supported,
							Toast.LENGTH_SHORT).show();
					// 未打开蓝牙，弹出选择框，提示用户是否打开蓝牙
				} else if (!bluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Request code 1 is not handled in onActivityResult, so after Bluetooth is
					// switched on the user must shake or tap again to connect.
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					reConnect();
					// Arms the timeout that the handler checks in 15 seconds; a disconnect
					// broadcast cancels it through the receiver.
					handler.sendEmptyMessageDelayed(100, 15000);
				}
			} else {
				// While connected, a sync already running makes this a no-op, so repeated shakes
				// do not start parallel syncs.
				if (!InWatchBlueUtils.isSyncDataing) {
					InWatchBlueUtils.syncSportData(getActivity());
				}
			}

		}
	}

	private void reConnect() {
		final BluetoothOpertionUtils instanceBluetoothOpertionUtils = BluetoothOpertionUtils
				.getInstance(getActivity().getApplicationContext());
		if (!instanceBluetoothOpertionUtils.isConnented()) {
			// An earlier connecting dialog is dismissed first so only one is on screen and the
			// handler's single dialog reference points at the live one.
			if (this.dialog != null) {
				this.dialog.dismiss();
			}
			this.dialog = ToastUtils.showToastDialog(getActivity(),
					getText(R.string.bluetootn_connecting_toast).toString(),
					1, true, cancelListener);
			// The static device address is set from the login user before the reconnect call,
			// which is passed the user id as a string.
			BluetoothOpertionUtils.mBluetoothDeviceAddress = InWatchApp.app
					.getLoginUser().deviceAddress;
			InWatchBlueUtils.reConnect(getActivity().getApplicationContext(),
					InWatchApp.app.getLoginUser().furuiId + "");
		}
	}

	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	protected void showBindAlert() {
		alert = new AlertDialog.Builder(getActivity());
		// setCancelable(false) keeps back presses from closing the prompt, so only the two buttons
		// close it, and both reset alert so yaoyiyao can show it again.
		alert.setTitle(R.string.hint)
				.setMessage(R.string.bound_hint)
				.setPositiveButton(R.string.bound,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								alert = null;
								Intent intent = new Intent(getActivity(),
										ConnectDevice1Activity.class);
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								alert = null;
							}
						}).setCancelable(false);
		alert.create().show();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (sensorManager != null) {// 注销监听器
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d("request code fragment" + requestCode);
		// Code 100 comes from the suggestion dialog opening AddDietRecordActivity. On RESULT_OK
		// the screen is refreshed, user data is uploaded, and the suggestion header is removed if
		// the flag was turned off meanwhile.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			updataData();
			UserDataUpload.getInstance(getActivity()).upload();
			boolean needShow = sp.getBoolean("need_show_food_suggestion", true);
			if (!needShow) {
				mListView.removeHeaderView(mSuggestionView);
			}
		}
	}

	/**
	 * Bottom-anchored dialog offering the food suggestion; onCreate stretches it to the full
	 * display width.
	 */
	class SuggestionDialog extends Dialog implements View.OnClickListener {

		public SuggestionDialog(Context context) {
			super(context, R.style.dialog);
			getWindow().setGravity(Gravity.BOTTOM);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.dialog_suggestion);
			WindowManager windowManager = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = display.getWidth();
			getWindow().setAttributes(lp);
			findViewById(R.id.confirm).setOnClickListener(this);
			findViewById(R.id.cancel).setOnClickListener(this);
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onClick(View v) {
			cancel();
			switch (v.getId()) {
			// Dismissing sets the flag false and removes the header; getFoodSuggestion returns
			// nothing again until the day state changes and sets the flag back.
			case R.id.cancel:
				sp.edit().putBoolean("need_show_food_suggestion", false)
						.commit();
				mListView.removeHeaderView(mSuggestionView);
				break;
			case R.id.confirm:
				Intent in = new Intent();
				SharedPreferences spf = getActivity().getSharedPreferences(
						"user", 0);
				// A stored combo has the form "json&millis". It is reused only if the millis fall
				// on today's date in yyyy-MM-dd form; otherwise, or when nothing is stored, the
				// cookbook selection screen opens.
				String combo = spf.getString(
						"combo" + InWatchApp.app.getLoginUser().furuiId, "");
				if (combo != null && !combo.equals("")) {
					String[] str = combo.split("&");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentTime = sdf.format(new Date(System
							.currentTimeMillis()));
					String time = sdf
							.format(new Date(Long.valueOf(str[1]).longValue()));
					if (time.equals(currentTime)) {
						try {
							InWatchApp.app.setFoodCombody(new JSONObject(
									str[0]));
							ValueStorage.put("combo", str[0]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						in.setClass(getActivity(), AddDietRecordActivity.class);
						// Started for a result with code 100 so onActivityResult refreshes the
						// screen and uploads once the diet record is saved.
						startActivityForResult(in, 100);
						getActivity().overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					} else {
						startActivity(new Intent(getActivity(),
								SelectedCookBookActivity.class));
					}
				} else {
					startActivity(new Intent(getActivity(),
							SelectedCookBookActivity.class));
				}
				break;
			}
			cancel();
		}
	}

}
