// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.DrivingRouteResult (the SDK is not available here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> routeLines = new ArrayList<DrivingRouteLine>();

	/** The routes found, best first; empty when error is not NO_ERROR. */
	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
