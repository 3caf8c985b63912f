// Stand-in for the Baidu map SDK's overlay helper com.baidu.mapapi.overlayutil.DrivingRouteOverlay,
// which the SDK hands out as sample source (the SDK is not available here).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/** Draws one driving route: its line and its start and end markers. */
public class DrivingRouteOverlay extends RouteOverlay<DrivingRouteLine> {

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xCC1E88E5);
	}
}
