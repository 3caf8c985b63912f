// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (the SDK is not available here).
package com.baidu.mapapi.map;

/** What to draw; BaiduMap.addOverlay turns it into an Overlay. */
public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
