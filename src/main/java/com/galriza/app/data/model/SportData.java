/*
 * One step or sleep sample; dataType is SPORT_TYPE or SLEEP_TYPE, and the numeric fields start at
 * zero.
 */
package com.galriza.app.data.model;

public class SportData {
	public static final int SPORT_TYPE = 0;
	public static final int SLEEP_TYPE = 1;

	public int stepCount = 0;
	public int sameCount = 0;
	public int dataType = SPORT_TYPE;
	public long createTime = 0;

	public boolean isLast = false;
}
