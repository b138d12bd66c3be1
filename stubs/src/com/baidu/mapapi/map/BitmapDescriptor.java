// Stand-in for the Baidu map SDK (not available here): a marker image, named by its drawable resource and drawn by
// the MapView that shows the marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int mResourceId;
	private boolean mRecycled;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	int getResourceId() {
		if (mRecycled)
			throw new IllegalStateException("BitmapDescriptor used after recycle()");
		return mResourceId;
	}

	public void recycle() {
		mRecycled = true;
	}
}
