// Stand-in for the Baidu map SDK (not available here): a labelled place of the base map. The stand-in's map draws no
// places, so none is ever tapped.
package com.baidu.mapapi.map;

public class MapPoi {

	private MapPoi() {
	}
}
