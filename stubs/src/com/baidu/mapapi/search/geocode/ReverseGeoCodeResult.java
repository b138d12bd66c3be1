// Stand-in for the Baidu search SDK (not available here): an address found for a point. The app never asks for one,
// so the stand-in makes none.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {

	private ReverseGeoCodeResult() {
	}
}
