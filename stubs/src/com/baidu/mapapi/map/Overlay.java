// Stand-in for the Baidu map SDK (not available here): something drawn on the map.
package com.baidu.mapapi.map;

import android.view.View;

public abstract class Overlay {

	final int zIndex;

	Overlay(int zIndex) {
		this.zIndex = zIndex;
	}

	/** The view that MapView places over the map for this overlay. */
	abstract View getView();
}
