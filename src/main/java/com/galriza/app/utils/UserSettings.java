/*
 * Holds sleep, wake and reminder settings in public fields with defaults and stores them as one
 * JSON string under "userSettings" in ValueStorage. loaduserSettings parses that stored string
 * through the String constructor, or returns the defaults when nothing is stored. saveUserSetings
 * writes back all eleven fields. The keys used in saveUserSetings and the parsing constructor have
 * to stay identical, or values are lost on reload.
 */
package com.galriza.app.utils;

import android.text.TextUtils;

import com.gartenix.lib.util.ValueStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettings {
	
		public String sleep_time = "22:30";
	    public String wakeup_time = "6:20";
		
	    public boolean telRemind=false;
		public boolean smsRemind=false;
		
		public boolean isAutoSync=false;
		
		public boolean drinkRemind=false;
		public boolean sleepRemind=false;
		/**
		 * Both JSONArray fields are put into the saved object as they are, so changes made to
		 * these arrays before saveUserSetings is called are persisted.
		 */
		public  JSONArray sitRemind=new JSONArray();
		public String sleep_remind_time="22:30";
		public String wakeup_remind_time="6:20";
		
		public JSONArray definedRemind=new JSONArray();

		public UserSettings() {

		}

		public static UserSettings loaduserSettings() {
			String userSettingsStr=ValueStorage.getString("userSettings");
			if (!TextUtils.isEmpty(userSettingsStr)) {
				return new UserSettings(userSettingsStr);
			}else
				return new UserSettings();
			
		}
		
		public void saveUserSetings(){
			JSONObject usj=new JSONObject();
			try {
				usj.put("sleep_time", sleep_time);
				usj.put("wakeup_time", wakeup_time);
				usj.put("isAutoSync", isAutoSync);
				usj.put("telRemind", telRemind);
				usj.put("smsRemind", smsRemind);
				
				usj.put("drinkRemind", drinkRemind);
				usj.put("sleepRemind", sleepRemind);
				usj.put("sitRemind", sitRemind);
				usj.put("sleep_remind_time", sleep_remind_time);
				usj.put("wakeup_remind_time", wakeup_remind_time);
				usj.put("definedRemind", definedRemind);
				
				// The store is written only after every put has succeeded. A JSONException skips
				// the write and leaves the stored value unchanged.
				ValueStorage.put("userSettings", usj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		public UserSettings(String userSettings) {
			try {
				JSONObject userS = new JSONObject(userSettings);
				// Each getter throws when its key is missing or has the wrong type. Fields
				// assigned before that point keep the parsed values, later ones keep their
				// defaults, and the exception is only printed.
				this.isAutoSync=userS.getBoolean("isAutoSync");
				this.wakeup_time=userS.getString("wakeup_time");
				this.sleep_time=userS.getString("sleep_time");
				this.smsRemind=userS.getBoolean("smsRemind");
				this.telRemind=userS.getBoolean("telRemind");
				this.drinkRemind=userS.getBoolean("drinkRemind");
				this.sleepRemind=userS.getBoolean("sleepRemind");
				this.sitRemind=userS.getJSONArray("sitRemind");
				this.sleep_remind_time=userS.getString("sleep_remind_time");
				this.wakeup_remind_time=userS.getString("wakeup_remind_time");
				this.definedRemind=userS.getJSONArray("definedRemind");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}

}
