// Stand-in for the Baidu location SDK (not available here): how to locate (every location source in high accuracy
// mode) and whether to find the address of the fix.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mMode = LocationMode.Hight_Accuracy;
	boolean mNeedAddress;

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	public void setIsNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
	}
}
