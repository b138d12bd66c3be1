package com.gartenix.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of the installed app, read from the PackageManager. {@link #init(Context)} must run
 * once (Application.onCreate) before the getters.
 */
public class BuildUtil {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static int getAppVersionCode() {
		return getPackageInfo().versionCode;
	}

	public static String getAppVersionName() {
		return getPackageInfo().versionName;
	}

	private static PackageInfo getPackageInfo() {
		try {
			return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The running app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}
}
