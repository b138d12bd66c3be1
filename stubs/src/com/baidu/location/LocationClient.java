// Stand-in for the Baidu location SDK (not available here): hands on to Android's LocationManager (every provider
// but the passive one) and, when the option asks for the address, to android.location.Geocoder
// (com.baidu.mapapi.SDKInitializer.getGeocoder()). Fixes reach the listeners on the main thread, the last known one
// first, until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The option and listeners are set before start(). start() subscribes to each provider and posts
 * the newest last-known fix. Each fix is geocoded on the main thread when the option asks for an
 * address.
 */
public class LocationClient {

	private static final String TAG = "LocationClient";

	private final LocationManager mLocationManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted)
			return;
		mStarted = true;
		Location last = null;
		try {
			for (String provider : mLocationManager.getAllProviders()) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider))
					continue;
				// Updates come every second whatever the option says. Fixes keep Android's WGS-84
				// coordinates, while the Baidu SDK converts to its own coordinate systems.
				mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
				Location known = mLocationManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime()))
					last = known;
			}
		} catch (SecurityException e) {
			// Without the location permission there is no fix, as with the real SDK.
			Log.w(TAG, "no location permission", e);
		}
		if (last != null) {
			final Location fix = last;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mStarted)
						report(fix);
				}
			});
		}
	}

	public void stop() {
		mStarted = false;
		mLocationManager.removeUpdates(mLocationListener);
	}

	private void report(Location location) {
		Address address = null;
		if (mOption.mNeedAddress) {
			try {
				List<Address> found = SDKInitializer.getGeocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty())
					address = found.get(0);
			} catch (IOException e) {
				Log.w(TAG, "no address for the fix", e);
			}
		}
		BDLocation bdLocation = new BDLocation(location, address);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
