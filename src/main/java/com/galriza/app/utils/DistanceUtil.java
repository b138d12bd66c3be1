/*
 * Turns metres into a one-decimal kilometre label, so that 1234 becomes "1.2km".
 */
package com.galriza.app.utils;

import java.text.DecimalFormat;

public class DistanceUtil {
	public static String convertKM(double m) {
		double km = m/1000.00;
		DecimalFormat df =new DecimalFormat("0.0");
		String s = String.valueOf(df.format(km));
		return new StringBuilder(s).append("km").toString();
	}
	
}
