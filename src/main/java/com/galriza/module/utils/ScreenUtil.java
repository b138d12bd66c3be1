package com.galriza.module.utils;

import android.content.Context;

/**
 * Screen metrics.
 */
public class ScreenUtil {

	/** Pixels per dp. */
	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
