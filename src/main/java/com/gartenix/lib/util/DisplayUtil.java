package com.gartenix.lib.util;

import android.content.res.Resources;

/**
 * Unit conversions with the screen's metrics.
 */
public class DisplayUtil {

	/** Scaled pixels to pixels, rounded. */
	public static int sp2px(float spValue) {
		float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}
}
