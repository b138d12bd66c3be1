// Stand-in for the Baidu map SDK (not available here): the map shown by a MapView. It keeps the zoom level, the
// centre, the overlays and the popup, places them by a Web-Mercator projection, and hands marker and map taps to
// the listeners. It draws no base map (no tiles are available here).
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final MapView mMapView;
	/** Baidu's start view: Beijing at level 12. */
	private float mZoom = 12;
	private LatLng mCenter = new LatLng(39.915, 116.404);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	MapView getMapView() {
		return mMapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null)
			mZoom = update.zoom;
		if (update.target != null)
			mCenter = update.target;
		mMapView.requestLayout();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		int index = 0;
		while (index < mOverlays.size() && mOverlays.get(index).zIndex <= overlay.zIndex) {
			index++;
		}
		mOverlays.add(index, overlay);
		// Overlay views come first among the map's children, in stacking order; the popup stays last.
		mMapView.addView(overlay.getView(), index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return overlay;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		if (infoWindow.view.getParent() != null)
			((ViewGroup) infoWindow.view.getParent()).removeView(infoWindow.view);
		mMapView.addView(infoWindow.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null)
			mMapView.removeView(mInfoWindow.view);
		mInfoWindow = null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void clear() {
		hideInfoWindow();
		for (Overlay overlay : mOverlays) {
			mMapView.removeView(overlay.getView());
		}
		mOverlays.clear();
	}

	void onMarkerTapped(Marker marker) {
		if (mMarkerClickListener != null)
			mMarkerClickListener.onMarkerClick(marker);
	}

	void onMapTapped(float x, float y) {
		if (mMapClickListener != null)
			mMapClickListener.onMapClick(fromScreen(x, y));
	}

	/** Moves the centre by a drag of dx, dy pixels. */
	void pan(float dx, float dy) {
		mCenter = fromScreen(mMapView.getWidth() / 2f - dx, mMapView.getHeight() / 2f - dy);
		mMapView.requestLayout();
	}

	/** Markers stand on their point (bottom centre); the popup's bottom is yOffset below the point. */
	void layoutOverlays() {
		for (Overlay overlay : mOverlays) {
			if (overlay instanceof Marker) {
				place(overlay.getView(), ((Marker) overlay).getPosition(), 0);
			}
		}
		if (mInfoWindow != null)
			place(mInfoWindow.view, mInfoWindow.position, mInfoWindow.yOffset);
	}

	private void place(View view, LatLng position, int yOffset) {
		double[] p = toScreen(position);
		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		int left = (int) Math.round(p[0] - w / 2.0);
		int bottom = (int) Math.round(p[1]) + yOffset;
		view.layout(left, bottom - h, left + w, bottom);
	}

	private double worldSize() {
		return 256 * Math.pow(2, mZoom);
	}

	private static double worldX(double longitude, double size) {
		return (longitude + 180) / 360 * size;
	}

	private static double worldY(double latitude, double size) {
		double phi = Math.toRadians(latitude);
		return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * size;
	}

	private double[] toScreen(LatLng point) {
		double size = worldSize();
		double x = worldX(point.longitude, size) - worldX(mCenter.longitude, size) + mMapView.getWidth() / 2.0;
		double y = worldY(point.latitude, size) - worldY(mCenter.latitude, size) + mMapView.getHeight() / 2.0;
		return new double[] { x, y };
	}

	private LatLng fromScreen(float x, float y) {
		double size = worldSize();
		double wx = worldX(mCenter.longitude, size) + x - mMapView.getWidth() / 2.0;
		double wy = worldY(mCenter.latitude, size) + y - mMapView.getHeight() / 2.0;
		double longitude = wx / size * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new LatLng(latitude, longitude);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}
}
