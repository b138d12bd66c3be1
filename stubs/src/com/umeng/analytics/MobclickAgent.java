// Stand-in for the Umeng analytics SDK (not available here): no statistics service runs here; the settings the app
// makes are kept and logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean sActivityDurationTrack = true;

	public static void openActivityDurationTrack(boolean enabled) {
		sActivityDurationTrack = enabled;
		Log.d(TAG, "activity duration track: " + enabled);
	}

	/** The online configuration lives on Umeng's servers, which are not reachable here. */
	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "online config not updated (no Umeng service) for " + context.getPackageName());
	}
}
