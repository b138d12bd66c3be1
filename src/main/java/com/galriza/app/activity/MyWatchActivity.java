/*
 * Manages the paired watch: shows whether a device is bound and connected, toggles auto-sync,
 * sends the phone time to the watch, opens sub-settings screens, and lets the user bind or unbind.
 * Connection state arrives in three ways: the BluetoothOpertionUtils singleton is queried on
 * create and resume, mGattUpdateReceiver catches GATT connect and disconnect broadcasts, and
 * handler receives delayed messages. A shake seen by the accelerometer listener posts SENSOR_SHAKE
 * to handler, which calls yaoyiyao; that starts a reconnect and schedules message 100 as a
 * 15-second timeout. The receiver is registered in onCreate and removed in onDestroy, and the
 * sensor listener is added in onResume and removed in onPause.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.bluetooth.BluetoothOpertionUtils;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.model.BlueToothModel;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.utils.Utils;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.AppUtils;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWatchActivity extends BaseActivity implements View.OnClickListener{
	private ImageView btn_auto_sync;
	private TextView auto_sync_tip_tv;
	/**
	 * Code the sensor listener posts for a shake; handler matches it by the literal 10, so the two
	 * values must stay equal.
	 */
	private static final int SENSOR_SHAKE = 10;
	private TextView yaoyiyao_hint;
	private ImageView yaoyiyao_icon_img;
	private View noConnectLayout = null;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private ImageView sync_iv;
	private TextView sync_sys_time_tv;
	private UserSettings userSettings;
	private ImageView no_connect_img;   //未连接图标
	
	private LinearLayout no_binding_tips_layout = null;    //没有绑定提示信息布局
	private LinearLayout connected_show_layout = null;    //已经绑定布局
	private ImageView bind_my_watch = null;
	private TextView bind_my_watch_tv = null;
	private TextView inwatch_guanwang_tv = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_watch);
		
		initView();
		
		// These action strings must match what the BLE layer broadcasts; the receiver treats any
		// action other than the connected one as a disconnect.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ti.android.ble.common.ACTION_GATT_CONNECTED");
		intentFilter.addAction("ti.android.ble.common.ACTION_GATT_DISCONNECTED");
		registerReceiver(mGattUpdateReceiver, intentFilter);
	}
	
	private void initView(){
		// Settings must load before the auto-sync button reads isAutoSync below.
		userSettings = UserSettings.loaduserSettings(); 
		TextView tTile = (TextView)findViewById(R.id.tv_title);
		tTile.setText(R.string.home_leftmenu_mybracelet);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.layout_modify_account).setOnClickListener(this);
		findViewById(R.id.layout_about_watch).setOnClickListener(this);
		findViewById(R.id.sync_sys_time_layout).setOnClickListener(this);
		findViewById(R.id.layout_sleep_control).setOnClickListener(this);
		findViewById(R.id.layout_clock).setOnClickListener(this);
		sync_iv = (ImageView)findViewById(R.id.sync_img);
		connected_show_layout = (LinearLayout)findViewById(R.id.connected_show_layout);
		no_binding_tips_layout = (LinearLayout)findViewById(R.id.no_binding_tips_layout);
		bind_my_watch = (ImageView)findViewById(R.id.bind_my_watch);
		bind_my_watch.setOnClickListener(this);
		bind_my_watch_tv = (TextView)findViewById(R.id.bind_my_watch_tv);
		inwatch_guanwang_tv = (TextView)findViewById(R.id.inwatch_guanwang_tv);
		// Underlined so the text reads as a link; this same text is parsed as the URI opened on
		// click.
		inwatch_guanwang_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		inwatch_guanwang_tv.setOnClickListener(this);
		
		noConnectLayout = findViewById(R.id.blue_no_connect_layout);
		
		btn_auto_sync = (ImageView)findViewById(R.id.btn_auto_sync);
		btn_auto_sync.setSelected(userSettings.isAutoSync);
		btn_auto_sync.setOnClickListener(this);
		
		auto_sync_tip_tv = (TextView)findViewById(R.id.auto_sync_tip_tv);
		if(userSettings.isAutoSync){
			auto_sync_tip_tv.setText(R.string.already_open);
		}else{
			auto_sync_tip_tv.setText(R.string.closed);
		}
		
		no_connect_img = (ImageView)findViewById(R.id.no_connect_img);
		
		yaoyiyao_hint = (TextView)findViewById(R.id.yaoyiyao_hint);
		yaoyiyao_hint.setOnClickListener(this);
		
		yaoyiyao_icon_img = (ImageView)findViewById(R.id.yaoyiyao_icon_img);
		
		// This only shows the banner; onResume also hides it when connected, so both states are
		// covered once the screen resumes.
		if(!BluetoothOpertionUtils.getInstance(this).isConnented()){//没有连接上
			noConnectLayout.setVisibility(View.VISIBLE);
		}      
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		sync_sys_time_tv = (TextView)findViewById(R.id.sync_sys_time_tv);
		// Only read here; the time-sync click writes it after a successful send, formatted as
		// yyyy-MM-dd HH:mm:ss.
		String lastSyncClock = ValueStorage.getString("lastSyncClock");
		if(!TextUtils.isEmpty(lastSyncClock)){
			sync_sys_time_tv.setText(getResources().getString(R.string.last_synchronization)+lastSyncClock);//上次同步
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Added on each resume and removed in onPause, so shakes only count while this screen is
		// in front.
		if (sensorManager != null) 
			sensorManager.registerListener(sensorEventListener, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		
		// Binding state is read again on each resume because binding happens in another activity,
		// and this screen must reflect it on return.
		if(InWatchApp.app.getLoginUser().isBindDevice){
			bind_my_watch.setImageResource(R.drawable.on);// 已经打开
			bind_my_watch_tv.setText(R.string.already_open);
			no_binding_tips_layout.setVisibility(View.GONE);
			connected_show_layout.setVisibility(View.VISIBLE);
		}else{
			bind_my_watch.setImageResource(R.drawable.off);// 已经关闭
			bind_my_watch_tv.setText(R.string.already_off);
			no_binding_tips_layout.setVisibility(View.VISIBLE);
			connected_show_layout.setVisibility(View.GONE);
		}
				
		if(noConnectLayout != null){
			if(BluetoothOpertionUtils.getInstance(this).isConnented()){
				noConnectLayout.setVisibility(View.GONE);
			}else{
				noConnectLayout.setVisibility(View.VISIBLE);
			}
		}
	}  
	
	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorEventListener);
	}
			
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_modify_account:
			// The same Intent variable is reused by the next two cases, since they share this
			// switch scope.
			Intent in = new Intent(this,ScenceModeActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.layout_clock:
			in = new Intent(this,RemindSettingsActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.layout_sleep_control:
			in = new Intent(this,SleepMonitorActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.yaoyiyao_hint:
			yaoyiyao();
			break;
		case R.id.bind_my_watch://已绑定则提示解绑，未绑定则提示绑定
			if(InWatchApp.app.getLoginUser().isBindDevice){
				showUnBindAlert();
			}else{
				showBindAlert();
			}
			break;
		case R.id.inwatch_guanwang_tv://inwatch官网
			// The browser opens whatever the text view shows, so changing that string resource
			// changes the target page.
			Intent intent = new Intent(Intent.ACTION_VIEW);  
		    intent.setData(Uri.parse(inwatch_guanwang_tv.getText().toString()));  
		    startActivity(intent);  
			break;
		case R.id.sync_sys_time_layout://同步时间
			 // The result decides the feedback: on true the icon flashes, and one second later the
			 // animation is cleared and the current time is stored and shown as the last sync; on
			 // false nothing on screen changes.
			 Boolean revalBoolean = InWatchBlueUtils.setSystimer(getApplicationContext());
			 if(revalBoolean){
				 sync_iv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_flashing));
				 sync_iv.postDelayed(new Runnable() {
					 @Override
					 public void run() {	
						 sync_iv.setAnimation(null);
						 String time = AppUtils.formatDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
						 ValueStorage.put("lastSyncClock", time);
						 sync_sys_time_tv.setText(getResources().getString(R.string.last_synchronization)+time);
					 }
				 }, 1000);
			 }
			break;
		case R.id.btn_auto_sync:
			// The button's selected state is the source of truth: it is copied into userSettings,
			// saved locally, uploaded, and mirrored under the isAutoSync key in ValueStorage.
			btn_auto_sync.setSelected(!btn_auto_sync.isSelected());
			userSettings.isAutoSync = btn_auto_sync.isSelected();
			userSettings.saveUserSetings();
			UserDataUpload.getInstance(this).uploadUserSettings();
			ValueStorage.put("isAutoSync", btn_auto_sync.isSelected());
			if(btn_auto_sync.isSelected()){
				auto_sync_tip_tv.setText(R.string.already_open);
			}else{
				auto_sync_tip_tv.setText(R.string.closed);
			}
			break;
		case R.id.layout_about_watch:
			Intent in1 = new Intent(this,AboutWatchActivity.class);
			startActivity(in1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Receives accelerometer readings only between onResume and onPause.
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Readings are in m/s²; gravity alone gives about 9.8 on one axis, so the threshold of
			// 19 needs about twice gravity on a single axis. For example x = 20 passes, while a
			// device at rest does not.
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			int medumValue = 19;
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {
				// Each reading over the threshold vibrates and posts one message, so a long shake
				// can post several, each handled in turn.
				vibrator.vibrate(200);
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Returns the no-connection block to its idle look: the plain Bluetooth icon, the
	 * shake-to-connect hint, and the shake icon shown. It is called after connect, disconnect and
	 * timeout to end the loading look that reConnect sets.
	 */
	private void ShowNotConnectedAlert(){
		no_connect_img.setImageResource(R.drawable.icon_bluetooth_no_connect);
		yaoyiyao_hint.setText(R.string.shake_connection);//摇一摇连接
		yaoyiyao_icon_img.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 摇一摇连接
	 */
	@SuppressLint("NewApi")
	private void yaoyiyao() {
		// An unbound user gets the bind dialog only when alert is null, which means no bind dialog
		// is open.
		if(InWatchApp.app.getLoginUser().isBindDevice == false){//未绑定
			if(alert == null)
			    showBindAlert();
		}else{//已绑定
			BluetoothOpertionUtils instanceBluetoothOpertionUtils = BluetoothOpertionUtils.getInstance(this);
			if(instanceBluetoothOpertionUtils != null){
				if(!instanceBluetoothOpertionUtils.isConnented()){
					BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
					if (bluetoothAdapter == null) {
						Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
					}else{
						// With Bluetooth off, this asks the system to enable it using request code
						// 1; onActivityResult takes no further step, so the user must shake again
						// after enabling.
						if (!bluetoothAdapter.isEnabled()) {
							Intent enableBtIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, 1);
						} else {//打开了蓝牙
							//发送消息连接蓝牙
							reConnect();
							// Message 100 is a 15-second timeout; the receiver removes it when a
							// disconnect broadcast arrives, and otherwise handler checks the
							// connection when it fires.
							handler.sendEmptyMessageDelayed(100,15000);
						}
					}
				}
			}	
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void reConnect(){
		if(!BluetoothOpertionUtils.getInstance(this).isConnented()){
			// The loading drawable must be an AnimationDrawable for the cast below to succeed.
			no_connect_img.setImageResource(R.drawable.icon_loading_anim);
			yaoyiyao_hint.setText(R.string.connection_again);//重新连接
			yaoyiyao_icon_img.setVisibility(View.GONE);
			AnimationDrawable animationDrawable = (AnimationDrawable) no_connect_img.getDrawable();
			animationDrawable.start();
			// The static device address is set before the reconnect call, and the user id is
			// passed as a decimal string.
			BluetoothOpertionUtils.mBluetoothDeviceAddress=InWatchApp.app.getLoginUser().deviceAddress;
			InWatchBlueUtils.reConnect(this,new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString());
		}
	}
	
	/**
	 * Runs on the main thread for each broadcast matching the filter set in onCreate.
	 */
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ti.android.ble.common.ACTION_GATT_CONNECTED")) {
				noConnectLayout.setVisibility(View.GONE);
				ShowNotConnectedAlert();
			} else {
				noConnectLayout.setVisibility(View.VISIBLE);
				ShowNotConnectedAlert();
				// Clears a pending timeout so it cannot show a second message after this
				// disconnect.
				handler.removeMessages(100);
			}
		}
	};
	/**
	 * Created at field setup on the main thread, so messages run on the UI thread. Case 10 comes
	 * from a shake and case 100 from the reconnect timeout.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			BluetoothOpertionUtils instanceBluetoothOpertionUtils = BluetoothOpertionUtils.getInstance(MyWatchActivity.this);
			switch (msg.what) {
			case 10:
				L.i("检测到摇晃，执行操作！");
				// On a shake, an unconnected device starts a reconnect; a connected one only hides
				// the banner and resets the icons.
				if(instanceBluetoothOpertionUtils != null && !instanceBluetoothOpertionUtils.isConnented()){
					yaoyiyao();
				}else if(instanceBluetoothOpertionUtils.isConnented()){
					noConnectLayout.setVisibility(View.GONE);
					ShowNotConnectedAlert();
				}
				break;
			case 100:
				// When the timeout fires and still no connection exists, the banner returns with a
				// toast asking to connect again.
				if(instanceBluetoothOpertionUtils != null && !instanceBluetoothOpertionUtils.isConnented()){
					noConnectLayout.setVisibility(View.VISIBLE);
					ShowNotConnectedAlert();
					Toast.makeText(MyWatchActivity.this, getResources().getString(R.string.bind_device_timeout_again_connected),
							2000).show();
				}else if(instanceBluetoothOpertionUtils.isConnented()){
					noConnectLayout.setVisibility(View.GONE);
					ShowNotConnectedAlert();
				}
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; this must run exactly once for each
		// registration.
		unregisterReceiver(mGattUpdateReceiver);
		
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish path, including the back button case that also sets it, uses the slide-back
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	/**
	 * Set by showBindAlert while a bind dialog is open and cleared by both of its buttons;
	 * yaoyiyao reads it. showUnBindAlert uses its own local builder and never touches this field.
	 */
	private AlertDialog.Builder alert;
	protected void showUnBindAlert() {
		// Unbinding needs the server request, so without a network only a toast is shown.
		if (!NetUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_not_available, 2000).show();
		}else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.hint)
					.setMessage(R.string.unbound_hint)
					.setPositiveButton(R.string.unbound,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {// 确定
									// Loads the stored model for the bound address to get its
									// serial code, sends the unbind request answered by
									// responseHandler, and broadcasts a "remind" intent with
									// close=true at once without waiting for the reply.
									BlueToothModel bm = BlueToothModel.loadBlueToothModel(InWatchApp.app.getLoginUser().deviceAddress);
									HttpRequestAPI.unBindStatus(Utils.provider_id, new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString(), bm.snCode, responseHandler);
									  
									  Intent itc = new Intent();
									  itc.setAction("remind");
									  itc.putExtra("close", true);
									  sendBroadcast(itc);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {//取消
									dialog.dismiss();
								}
							});
			alert.create().show();
		}
	}
	
	protected void showBindAlert() {
		// setCancelable(false) means only the two buttons close the dialog, and both reset the
		// field, so the field stays accurate for yaoyiyao.
		alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.hint).setMessage(R.string.bound_hint).setPositiveButton(R.string.bound, 
				new DialogInterface.OnClickListener() {//确定
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					alert = null;
					Intent intent = new Intent(MyWatchActivity.this,ConnectDevice1Activity.class);
					startActivity(intent);
				}
			}).setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {//取消
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					alert = null;
				}
			}).setCancelable(false);
	alert.create().show();
	}

	/**
	 * Handles the unbind reply. Code 0 marks the local user unbound, clears the device address,
	 * saves the user, removes the user id from the watch, switches the screen to the unbound
	 * layout, and closes the Bluetooth connection one second later. Any other code leaves
	 * everything unchanged, and a missing "code" key throws JSONException, which is only printed.
	 */
	private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			super.onSuccess(statusCode, response);
			try {
				L.d(response.toString());
				int code = response.getInt("code");
				if (code == 0) {
					InWatchApp.app.getLoginUser().isBindDevice = false;
		    		InWatchApp.app.getLoginUser().deviceAddress = "";
		    		UserInfo.saveUser();
		    		InWatchBlueUtils.deleteUserId(MyWatchActivity.this, new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString());
					// With the flag just set to false, the else branch runs and shows the unbound
					// layout.
					if(InWatchApp.app.getLoginUser().isBindDevice){
						bind_my_watch.setImageResource(R.drawable.on);// 已经打开
						bind_my_watch_tv.setText(R.string.already_open);
						no_binding_tips_layout.setVisibility(View.GONE);
						connected_show_layout.setVisibility(View.VISIBLE);
					}else{
						bind_my_watch.setImageResource(R.drawable.off);// 已经关闭
						bind_my_watch_tv.setText(R.string.already_off);
						no_binding_tips_layout.setVisibility(View.VISIBLE);
						connected_show_layout.setVisibility(View.GONE);
					}
					// Closing is delayed by one second after deleteUserId has been called.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							BluetoothOpertionUtils oper = BluetoothOpertionUtils.getInstance(MyWatchActivity.this);
							if(oper!=null){
								oper.close();
							}
						}
					}, 1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			L.d(error.getMessage() + " | " + content);
		}
	};
	
}
