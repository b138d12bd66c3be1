// Stand-in for the Baidu map SDK (not available here): keeps, from initialize(Context) on, the one
// android.location.Geocoder that the Baidu geocoder and location stand-ins hand their lookups to (so the host that
// answers Geocoder, e.g. Robolectric's shadow of this instance, answers them). Call initialize once, before any map,
// search or location class is used.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

	private static Geocoder sGeocoder;

	public static void initialize(Context context) {
		sGeocoder = new Geocoder(context.getApplicationContext());
	}

	public static Geocoder getGeocoder() {
		return sGeocoder;
	}
}
