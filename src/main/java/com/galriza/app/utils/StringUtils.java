/*
 * Treats null, an empty string and the literal text "null" alike as empty.
 */
package com.galriza.app.utils;

import android.text.TextUtils;

public class StringUtils {

	public static boolean isEmpty(String str){
		return (TextUtils.isEmpty(str) || str.equals("null"));
	}
}
