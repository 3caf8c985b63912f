// Stand-in for the Baidu map SDK's overlay helper com.baidu.mapapi.overlayutil.TransitRouteOverlay,
// which the SDK hands out as sample source (the SDK is not available here).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

/** Draws one transit route: its line and its start and end markers. */
public class TransitRouteOverlay extends RouteOverlay<TransitRouteLine> {

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xCC43A047);
	}
}
