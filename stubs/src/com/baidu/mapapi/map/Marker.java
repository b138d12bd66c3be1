// Stand-in for the Baidu map SDK (not available here): a marker on the map; a tap on it goes to the map's
// OnMarkerClickListener with this same instance.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng mPosition;
	private final ImageView mView;

	Marker(final BaiduMap map, LatLng position, BitmapDescriptor icon, int zIndex) {
		super(zIndex);
		mPosition = position;
		mView = new ImageView(map.getMapView().getContext());
		mView.setImageResource(icon.getResourceId());
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.onMarkerTapped(Marker.this);
			}
		});
	}

	public LatLng getPosition() {
		return mPosition;
	}

	@Override
	View getView() {
		return mView;
	}
}
