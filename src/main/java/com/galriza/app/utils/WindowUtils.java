/*
 * Sets an activity window's alpha by changing a copy of its layout attributes and applying them
 * again.
 */
package com.galriza.app.utils;

import android.app.Activity;
import android.view.WindowManager;

public class WindowUtils {
	
	
	public static void setWindowApla(float apla,Activity activity){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = apla;
		activity.getWindow().setAttributes(lp);
	}
	
}
