// Stand-in for the Baidu search SDK (not available here): hands the lookup on to android.location.Geocoder (SDKInitializer.getGeocoder()) and
// answers on the main thread. Needs SDKInitializer.initialize(Context) first.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void destroy() {
		mListener = null;
	}

	/**
	 * The address is looked up as given, with the city in front when the address does not already name it.
	 */
	public boolean geocode(GeoCodeOption option) {
		String query = option.mAddress;
		if (option.mCity != null && (query == null || !query.contains(option.mCity)))
			query = option.mCity + (query == null ? "" : query);
		SDKInitializer.getGeocoder().getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				Address address = addresses.isEmpty() ? null : addresses.get(0);
				answer(address != null && address.hasLatitude() && address.hasLongitude()
						? new LatLng(address.getLatitude(), address.getLongitude()) : null);
			}

			@Override
			public void onError(String errorMessage) {
				answer(null);
			}
		});
		return true;
	}

	private void answer(final LatLng location) {
		final OnGetGeoCoderResultListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetGeoCodeResult(new GeoCodeResult(location));
			}
		});
	}
}
