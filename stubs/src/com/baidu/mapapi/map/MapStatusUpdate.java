// Stand-in for the Baidu map SDK (not available here): a change of the map's zoom level and/or centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final Float zoom;
	final LatLng target;

	MapStatusUpdate(Float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
