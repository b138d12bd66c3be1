// Stand-in for the JPush SDK (not available here): no push service runs here. The device's registration id is made
// once per installation and kept in the app's preferences; resumePush records that push is wanted again.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush_standin";

	public static void resumePush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", false).commit();
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences spf = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = spf.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			spf.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
