// Stand-in for the Baidu search SDK (not available here): the point found for an address, or none.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {

	private final LatLng mLocation;

	GeoCodeResult(LatLng location) {
		mLocation = location;
	}

	/** Null when nothing was found. */
	public LatLng getLocation() {
		return mLocation;
	}
}
