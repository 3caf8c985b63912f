// Stand-in for the Baidu map SDK's overlay helper com.baidu.mapapi.overlayutil.WalkingRouteOverlay,
// which the SDK hands out as sample source (the SDK is not available here).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/** Draws one walking route: its line and its start and end markers. */
public class WalkingRouteOverlay extends RouteOverlay<WalkingRouteLine> {

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xCCFB8C00);
	}
}
