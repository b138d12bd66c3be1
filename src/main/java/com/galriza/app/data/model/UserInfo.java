/*
 * Holds the logged-in user's profile in public fields and keeps it in ValueStorage as a JSON
 * string under "user_" plus furuiId. loadLoginUser puts a fresh UserInfo into InWatchApp as the
 * login user and fills it from that string. saveUser writes the current login user back under the
 * same form of key. The two methods must agree on key names; realname, for instance, is stored
 * under "userName". saveUser never writes the watch-profile fields, userName, isBindDevice or
 * payment_records, and of these only isBindDevice is set during loading, from deviceAddress.
 */
package com.galriza.app.data.model;

import android.text.TextUtils;

import com.galriza.app.InWatchApp;
import com.galriza.app.data.common.model.Allergy;
import com.gartenix.lib.util.JsonUtil;
import com.gartenix.lib.util.ValueStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	/**
	 * These initial values are what a non-string field keeps when loading finds no stored value
	 * for it; a string field with no stored value loads as null.
	 */
	public int furuiId = -1;
	/**
	 * Saved and loaded under the key "userName", not "realname".
	 */
	public String realname = "";
	public int gender = -1;
	public String userBirthday = null;
	public String deviceAddress = "";
	public String userPhoto = "";
	public int loginSource = -1;
	public String userPhone = "";
	public int userSolutionId = -1;
	public int InCalorie = 0;
	public int OutCalorie = 0;
	public String TreatRemark = "";
	public String email = "";
	public String acount = "";
	public String create_time = "";
	public String update_time = "";
	public String balance = "0";
	/**
	 * A long, which loadLoginUser reads back with getLong.
	 */
	public long end_time = 0;
	public int free_registration_number = 0;
	public String mobile = "";
	/**
	 * Stored as a JSON string produced by JsonUtil, not as a nested object.
	 */
	public Allergy allergy_data;
	public String city;
	public String district;
	public String province;
	public String marital;
	public String is_alone;
	public String checkIn;
	public int credit_total = 0;
	public int continue_times = 0;
	public boolean isSelectedDoctor = false;
    public int check_queue = 0;
    /**
     * frozen and balance hold numbers as strings, and both start at "0".
     */
    public String frozen = "0";
    public String provinceName;
    public String  cityName;
    public String districtName;
    public String ncdCaseStr;
    /**
     * Present in the saved JSON only when it is not null; see the has check in loadLoginUser.
     */
    public JSONArray ncdList;
	/**
	 * The watch part's profile: sex (Const.MALE or Const.FEMAIL), height in cm and weight in kg;
	 * -1 while not set.
	 */
	public int userSex = -1;
	public int userHeight = -1;
	public int userWeight = -1;
	/**
	 * The name the watch part shows and uploads; InWatchApp.refreshUserInfo sets it to realname.
	 */
	public String userName = "";
	/**
	 * Never stored; loadLoginUser sets it to whether BlueToothModel finds a saved model for
	 * deviceAddress.
	 */
	public boolean isBindDevice = false;
	/**
	 * The user's payment records from the server; its "data" array lists them.
	 */
	public JSONObject payment_records = new JSONObject();
    
	public static void loadLoginUser(int furuiId) {
		// The previous login user is replaced before anything is read, so any field left unread
		// ends with this object's initial value, not a previous user's.
		InWatchApp.app.setLoginUser(new UserInfo());

		// For furuiId 42 the key is "user_42", the same form that saveUser writes.
		String userStr = ValueStorage.getString("user_" + furuiId);
		if (TextUtils.isEmpty(userStr)) {
			// With nothing stored, only the id is filled, and every other field keeps its initial
			// value.
			InWatchApp.app.getLoginUser().furuiId = furuiId;
		} else {
			// Every getX throws on a missing key (string fields use optString and read as null
			// instead), and reading stops at the first failure. Fields
			// read before it keep stored values; the rest keep defaults. If a profile lacks
			// check_queue, for example, isSelectedDoctor through ncdList stay at defaults.
			try {
				// A string that is not valid JSON throws here, before any field is set.
				JSONObject _user = new JSONObject(userStr);
				// The id comes from the stored JSON, not from the argument.
				InWatchApp.app.getLoginUser().furuiId = _user.getInt("furuiId");
				InWatchApp.app.getLoginUser().realname = _user
						.optString("userName", null);
				InWatchApp.app.getLoginUser().acount = _user
						.optString("acount", null);
				InWatchApp.app.getLoginUser().gender = _user.getInt("gender");
				InWatchApp.app.getLoginUser().userBirthday = _user
						.optString("userBirthday", null);
				InWatchApp.app.getLoginUser().deviceAddress = _user
						.optString("deviceAddress", null);
				// This runs after deviceAddress is read because the Bluetooth lookup uses that
				// value.
				InWatchApp.app.getLoginUser().isBindDevice = BlueToothModel.loadBlueToothModel(InWatchApp.app.getLoginUser().deviceAddress) != null;
				InWatchApp.app.getLoginUser().userPhoto = _user
						.optString("userPhoto", null);
				InWatchApp.app.getLoginUser().loginSource = _user
						.getInt("loginSource");
				InWatchApp.app.getLoginUser().userPhone = _user
						.optString("userPhone", null);
				InWatchApp.app.getLoginUser().userSolutionId = _user
						.getInt("userSolutionId");
				InWatchApp.app.getLoginUser().InCalorie = _user
						.getInt("InCalorie");
				InWatchApp.app.getLoginUser().OutCalorie = _user
						.getInt("OutCalorie");
				InWatchApp.app.getLoginUser().TreatRemark = _user
						.optString("TreatRemark", null);
				InWatchApp.app.getLoginUser().email = _user.optString("email", null);
				InWatchApp.app.getLoginUser().create_time = _user
						.optString("create_time", null);
				InWatchApp.app.getLoginUser().update_time = _user
						.optString("update_time", null);
				InWatchApp.app.getLoginUser().end_time = _user
						.getLong("end_time");
				InWatchApp.app.getLoginUser().balance = _user
						.optString("balance", null);
				InWatchApp.app.getLoginUser().free_registration_number = _user
						.getInt("free_registration_number");
				InWatchApp.app.getLoginUser().mobile = _user
						.optString("mobile", null);
				// getString throws if allergy_data was never saved, which ends reading before city
				// and the fields after it.
				InWatchApp.app.getLoginUser().allergy_data = (Allergy) JsonUtil
						.convertToObj(_user.getString("allergy_data"),
								Allergy.class);
				InWatchApp.app.getLoginUser().city = _user.optString("city", null);
				InWatchApp.app.getLoginUser().district = _user
						.optString("district", null);
				InWatchApp.app.getLoginUser().province = _user
						.optString("province", null);
				InWatchApp.app.getLoginUser().marital = _user
						.optString("marital", null);
				InWatchApp.app.getLoginUser().is_alone = _user
						.optString("is_alone", null);
				InWatchApp.app.getLoginUser().checkIn = _user
						.optString("checkIn", null);
				InWatchApp.app.getLoginUser().credit_total = _user
						.getInt("credit_total");
				InWatchApp.app.getLoginUser().continue_times = _user
						.getInt("continue_times");
				InWatchApp.app.getLoginUser().check_queue = _user.getInt("check_queue");
				InWatchApp.app.getLoginUser().isSelectedDoctor = _user.getBoolean("isSelectedDoctor");
				InWatchApp.app.getLoginUser().provinceName = _user.optString("provinceName", null);
				InWatchApp.app.getLoginUser().cityName = _user.optString("cityName", null);
				InWatchApp.app.getLoginUser().districtName = _user.optString("districtName", null);
				InWatchApp.app.getLoginUser().frozen = _user.optString("frozen", null);
				InWatchApp.app.getLoginUser().ncdCaseStr = _user.optString("ncdCaseStr", null);
				// The has check keeps a missing ncdList from throwing, and saveUser leaves this
				// key out when the list is null.
				if (_user.has("ncdList")) {
					InWatchApp.app.getLoginUser().ncdList = _user.getJSONArray("ncdList");
				} else {
					InWatchApp.app.getLoginUser().ncdList = null;
				}
			} catch (JSONException e) {
				// The error is only printed, so the caller gets a partly filled user with no
				// signal.
				e.printStackTrace();

			}
		}
	}

	public static void saveUser() {
		// Nothing is written when there is no login user.
		if (InWatchApp.app.getLoginUser() != null) {
			// A new object replaces the whole stored entry, so any key not put here disappears
			// from storage.
			JSONObject _user = new JSONObject();
			try {
				_user.put("furuiId", InWatchApp.app.getLoginUser().furuiId);
				// In org.json, putting a null value removes the key, so a null string field is
				// left out of the JSON and reads back as null through optString.
				_user.put("userName", InWatchApp.app.getLoginUser().realname);
				_user.put("acount", InWatchApp.app.getLoginUser().acount);
				_user.put("gender", InWatchApp.app.getLoginUser().gender);
				_user.put("userBirthday",
						InWatchApp.app.getLoginUser().userBirthday);
				_user.put("deviceAddress",
						InWatchApp.app.getLoginUser().deviceAddress);
				_user.put("userPhoto", InWatchApp.app.getLoginUser().userPhoto);
				_user.put("loginSource",
						InWatchApp.app.getLoginUser().loginSource);
				_user.put("userPhone", InWatchApp.app.getLoginUser().userPhone);
				_user.put("userSolutionId",
						InWatchApp.app.getLoginUser().userSolutionId);
				_user.put("InCalorie", InWatchApp.app.getLoginUser().InCalorie);
				_user.put("OutCalorie",
						InWatchApp.app.getLoginUser().OutCalorie);
				_user.put("TreatRemark",
						InWatchApp.app.getLoginUser().TreatRemark);
				_user.put("email", InWatchApp.app.getLoginUser().email);
				_user.put("create_time",
						InWatchApp.app.getLoginUser().create_time);
				_user.put("update_time",
						InWatchApp.app.getLoginUser().update_time);
				_user.put("end_time", InWatchApp.app.getLoginUser().end_time);
				_user.put(
						"free_registration_number",
						InWatchApp.app.getLoginUser().free_registration_number);
				_user.put("mobile", InWatchApp.app.getLoginUser().mobile);
				_user.put("balance", InWatchApp.app.getLoginUser().balance);
				_user.put("checkIn", InWatchApp.app.getLoginUser().checkIn);
				_user.put("continue_times",
						InWatchApp.app.getLoginUser().continue_times);
				// Stored as a string so that loadLoginUser can read it with getString and
				// JsonUtil.convertToObj.
				_user.put("allergy_data", JsonUtil
						.convertToJson(InWatchApp.app.getLoginUser().allergy_data));
				_user.put("city", InWatchApp.app.getLoginUser().city);
				_user.put("district", InWatchApp.app.getLoginUser().district);
				_user.put("province", InWatchApp.app.getLoginUser().province);
				_user.put("marital", InWatchApp.app.getLoginUser().marital);
				_user.put("credit_total",
						InWatchApp.app.getLoginUser().credit_total);
				_user.put("is_alone", InWatchApp.app.getLoginUser().is_alone);
				_user.put("check_queue", InWatchApp.app.getLoginUser().check_queue);
				_user.put("provinceName", InWatchApp.app.getLoginUser().provinceName);
				_user.put("cityName", InWatchApp.app.getLoginUser().cityName);
				_user.put("districtName", InWatchApp.app.getLoginUser().districtName);
				_user.put("isSelectedDoctor", InWatchApp.app.getLoginUser().isSelectedDoctor);
				_user.put("frozen", InWatchApp.app.getLoginUser().frozen);
				_user.put("ncdCaseStr", InWatchApp.app.getLoginUser().ncdCaseStr);
				if (InWatchApp.app.getLoginUser().ncdList != null) {
					_user.put("ncdList", InWatchApp.app.getLoginUser().ncdList);
				}
				// The key uses the current furuiId, so a user whose furuiId is still -1 is saved
				// as "user_-1".
				ValueStorage.put(
						"user_" + InWatchApp.app.getLoginUser().furuiId,
						_user.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
