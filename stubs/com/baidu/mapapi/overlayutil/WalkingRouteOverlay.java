// Stand-in for the Baidu map SDK's overlay helper com.baidu.mapapi.overlayutil.WalkingRouteOverlay,
// which the SDK hands out as sample source (the SDK is not available here).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.List;

/** Draws one walking route: its line and its start and end markers. */
public class WalkingRouteOverlay extends OverlayManager {
	private WalkingRouteLine mRouteLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		mRouteLine = line;
	}

	/** The start marker's icon; null uses the default. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The end marker's icon; null uses the default. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return routeOptions(mRouteLine, getStartMarker(), getTerminalMarker(), 0xCCFB8C00);
	}
}
