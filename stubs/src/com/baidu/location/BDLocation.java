// Stand-in for the Baidu location SDK (not available here): a location fix and, when asked for and found, its address.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final Address mAddress;

	BDLocation(Location location, Address address) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mAddress = address;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * The whole address in one line; null when no address is known.
	 */
	public String getAddrStr() {
		if (mAddress == null)
			return null;
		if (mAddress.getMaxAddressLineIndex() >= 0)
			return mAddress.getAddressLine(0);
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { getProvince(), getCity(), getDistrict(), getStreet(), getStreetNumber() }) {
			if (part != null)
				sb.append(part);
		}
		return sb.toString();
	}

	public String getProvince() {
		return mAddress == null ? null : mAddress.getAdminArea();
	}

	public String getCity() {
		return mAddress == null ? null : mAddress.getLocality();
	}

	public String getDistrict() {
		return mAddress == null ? null : mAddress.getSubLocality();
	}

	public String getStreet() {
		return mAddress == null ? null : mAddress.getThoroughfare();
	}

	public String getStreetNumber() {
		return mAddress == null ? null : mAddress.getSubThoroughfare();
	}
}
