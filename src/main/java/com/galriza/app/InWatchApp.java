/*
 * Application object that sets up storage, network, image loading, chat and map libraries once per
 * process, registers the Bluetooth receiver, and then holds the process-wide login state.
 * Activities reach it through the static app set in onCreate. The base activities keep list in
 * creation order, so isExpire can show its dialog on the topmost screen and exitLogin can close
 * every screen. refreshUserInfo copies a server user record into the login user, saves it and
 * drops the cached doctor so that getmDoctorInfo reads it again. exitLogin clears the preferences,
 * the DAO session and the cached values.
 */
package com.galriza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.bluetooth.BluetoothAdapter;

import com.galriza.app.activity.LoginActivity;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.common.model.Allergy;
import com.galriza.app.data.common.model.DoctorInfo;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.moreui.activity.PayActivity;
import com.galriza.app.network.CommonAPI;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.newui.activity.ServicePackActivity;
import com.galriza.app.utils.Const;
import com.galriza.app.utils.RongIMUtils;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.JsonUtil;
import com.gartenix.lib.util.ValueStorage;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;

/**
 * 应用入口：初始化网络、存储、图片加载，保存登录用户与会话状态
 */
public class InWatchApp extends Application {

	public static InWatchApp app;

	/** 所有打开的界面，按创建顺序，最后一个在最上面 */
	public static List<Activity> list = new ArrayList<Activity>();

	/** 裁剪后的头像路径，读取后置回 "" */
	public static String headPath = "";

	public static String DeviceId;

	/** 融云连接已发起 */
	public boolean flag = false;

	private UserInfo mLoginUser;
	private JSONObject mFoodCombody;
	private DoctorInfo mDoctorInfo;
	private String mImgPath;
	private long mSetp;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other init step, so activities can use InWatchApp.app as soon as the
		// process is up.
		app = this;
		ValueStorage.init(this);
		BuildUtil.init(this);
		Const.init(Const.ONLINE);
		// 自诊的身体部位列表（静态，同一进程只建一次）
		HttpRequestAPI.initHttpRequestApi(this);
		CommonAPI.initCommonApi(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		DeviceId = com.gartenix.lib.util.DeviceId.getIMEI(this);
		RongIM.init(this);
		SDKInitializer.initialize(this);

		// Registered on the application context, so the receiver stays registered for the life of
		// the process rather than one screen; it hears the GATT connect, disconnect, service,
		// notify and RSSI actions plus adapter state changes.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ti.android.ble.common.ACTION_GATT_CONNECTED");
		filter.addAction("ti.android.ble.common.ACTION_GATT_DISCONNECTED");
		filter.addAction("ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("ti.android.ble.common.ACTION_DATA_NOTIFY");
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction("com.inwatch.bluetooth.le.ACTION_DATA_RSSI");
		registerReceiver(InWatchBlueUtils.mGattUpdateReceiver, filter);
	}

	public UserInfo getLoginUser() {
		return mLoginUser;
	}

	public void setLoginUser(UserInfo user) {
		mLoginUser = user;
	}

	/**
	 * 用服务器返回的用户信息刷新登录用户并保存
	 */
	public void refreshUserInfo(JSONObject response) throws JSONException {
		// Accepts either a wrapper holding a result object or the user object itself:
		// {"result":{"user_id":7}} and {"user_id":7} give the same json, and a missing user_id
		// throws before anything is changed.
		JSONObject json = response.has("result") ? response.getJSONObject("result") : response;
		int userId = json.getInt("user_id");
		// Reloads the stored user only when none is in memory or a different id is loaded; for the
		// same id the current object is updated in place.
		if (mLoginUser == null || mLoginUser.furuiId != userId) {
			UserInfo.loadLoginUser(userId);
		}
		UserInfo user = mLoginUser;
		user.furuiId = userId;
		// Alias fields are kept in step: userName copies realname, userPhone copies mobile and
		// userSex copies gender. Absent height, weight and gender become -1, and absent balance
		// and frozen become "0".
		user.acount = json.optString("username");
		user.realname = json.optString("realname");
		user.userName = user.realname;
		user.mobile = json.optString("mobile");
		user.userPhone = user.mobile;
		user.email = json.optString("email");
		user.gender = json.optInt("gender", -1);
		user.userSex = user.gender;
		user.userBirthday = json.optString("birth");
		user.userHeight = json.optInt("height", -1);
		user.userWeight = json.optInt("weight", -1);
		user.userPhoto = json.optString("avatar");
		user.balance = json.optString("balance", "0");
		user.frozen = json.optString("frozen", "0");
		user.end_time = json.optLong("end_time");
		user.free_registration_number = json.optInt("free_registration_number");
		user.credit_total = json.optInt("credit_total");
		user.continue_times = json.optInt("continue_times");
		user.checkIn = json.optString("checkIn");
		user.check_queue = json.optInt("check_queue");
		user.isSelectedDoctor = json.optBoolean("isSelectedDoctor");
		user.province = json.optString("province");
		user.city = json.optString("city");
		user.district = json.optString("district");
		user.provinceName = json.optString("provinceName");
		user.cityName = json.optString("cityName");
		user.districtName = json.optString("districtName");
		user.marital = json.optString("marital");
		user.is_alone = json.optString("is_alone");
		user.create_time = json.optString("create_time");
		user.update_time = json.optString("update_time");
		if (json.optJSONObject("allergy_data") != null) {
			user.allergy_data = (Allergy) JsonUtil.convertToObj(json.getJSONObject("allergy_data").toString(), Allergy.class);
		}
		// ncd_case is stored as JSON text, "[]" when absent; a present ncd_case that is not an
		// array throws JSONException.
		user.ncdCaseStr = json.has("ncd_case") ? json.getJSONArray("ncd_case").toString() : "[]";
		user.ncdList = json.optJSONArray("ncd_list");
		if (json.optJSONObject("payment_records") != null) {
			user.payment_records = json.getJSONObject("payment_records");
		}
		// Saved only after every field has been copied.
		UserInfo.saveUser();

		// commit writes synchronously, so user_id is on disk before the method returns.
		getSharedPreferences("user", MODE_PRIVATE).edit().putString("user_id", userId + "").commit();
		JSONObject doctor = json.optJSONObject("doctor");
		ValueStorage.put("doctor", doctor == null ? "" : doctor.toString());
		// Dropping the cache makes the next getmDoctorInfo parse the doctor value just stored; an
		// absent doctor is stored as "".
		mDoctorInfo = null;
		// A missing is_bind_doctor is stored as 0.
		setIsBindDoctor(json.optInt("is_bind_doctor"));
	}

	/**
	 * 付费服务是否已结束；结束时提示用户开通或续费
	 */
	public boolean isExpire() {
		// end_time is in seconds and is scaled to milliseconds, so end_time 1000 means 1000000 ms.
		// A missing user or an end_time of 0 counts as expired.
		boolean expire = mLoginUser == null || mLoginUser.end_time == 0
				|| mLoginUser.end_time * 1000L <= System.currentTimeMillis();
		// The dialog is shown on the last entry of list, the screen created most recently, and is
		// skipped when no screen is registered; the result is returned either way so callers can
		// stop their action.
		if (expire && !list.isEmpty()) {
			final Activity top = list.get(list.size() - 1);
			new AlertDialog.Builder(top).setTitle("提示")
					.setMessage("您的服务已到期，开通或续费后才能使用")
					.setPositiveButton("去续费", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							top.startActivity(new Intent(top, ServicePackActivity.class));
						}
					}).setNegativeButton("取消", null).show();
		}
		return expire;
	}

	/**
	 * 余额不足时打开充值界面，当前界面保留
	 */
	public void goPay(Activity activity) {
		activity.startActivity(new Intent(activity, PayActivity.class));
	}

	/**
	 * 退出登录：清除会话，关闭所有界面，回到登录
	 */
	public void exitLogin(Activity a) {
		// The reply to the logout request is not waited for; local cleanup goes on at once.
		HttpRequestAPI.exitLogin(new com.gartenix.lib.http.JsonHttpResponseHandler() {});
		RongIMUtils.getInstance(this).disConnect(a, false);
		UserDaoMaster.resetDaoSession();
		getSharedPreferences("user", MODE_PRIVATE).edit().clear().commit();
		flag = false;
		mDoctorInfo = null;
		mFoodCombody = null;
		setIsBindDoctor(0);
		// Loops over a copy because finished screens remove themselves from list in onDestroy. a
		// is finished too, but finish only schedules the close, so a can still start
		// LoginActivity.
		for (Activity activity : new ArrayList<Activity>(list)) {
			activity.finish();
		}
		a.startActivity(new Intent(a, LoginActivity.class));
	}

	public JSONObject getFoodCombody() {
		// Parses the combo string from ValueStorage only when nothing is cached. On a parse error
		// the field stays null, null is returned and the next call tries again; exitLogin's reset
		// also forces a fresh read.
		if (mFoodCombody == null) {
			try {
				mFoodCombody = new JSONObject(ValueStorage.getString("combo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mFoodCombody;
	}

	public void setFoodCombody(JSONObject foodCombody) {
		mFoodCombody = foodCombody;
	}

	public DoctorInfo getmDoctorInfo() {
		// Parses the stored doctor value only when nothing is cached; refreshUserInfo and
		// exitLogin null the cache to force a re-read.
		if (mDoctorInfo == null) {
			mDoctorInfo = (DoctorInfo) JsonUtil.convertToObj(ValueStorage.getString("doctor"), DoctorInfo.class);
		}
		return mDoctorInfo;
	}

	public int getIsBindDoctor() {
		// Kept in ValueStorage rather than in a field, so the value survives a restart of the
		// process; it defaults to 0.
		return ValueStorage.getInt("is_bind_doctor", 0);
	}

	public void setIsBindDoctor(int isBindDoctor) {
		ValueStorage.put("is_bind_doctor", isBindDoctor);
	}

	public String getImgPath() {
		return mImgPath;
	}

	public void setImgPath(String imgPath) {
		mImgPath = imgPath;
	}

	public long getSetp() {
		return mSetp;
	}

	public void setSetp(long setp) {
		mSetp = setp;
	}
}
