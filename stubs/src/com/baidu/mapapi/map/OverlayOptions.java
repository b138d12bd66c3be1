// Stand-in for the Baidu map SDK (not available here): what an overlay is built from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay(BaiduMap map);
}
