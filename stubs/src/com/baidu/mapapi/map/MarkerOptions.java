// Stand-in for the Baidu map SDK (not available here): a marker's position, image and stacking order.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private int mZIndex;
	private boolean mDraggable;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	/**
	 * Markers of this stand-in stay where they are put; the app only asks for draggable(false).
	 */
	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	@Override
	Overlay createOverlay(BaiduMap map) {
		return new Marker(map, mPosition, mIcon, mZIndex);
	}
}
