// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.PlanNode (the SDK is not available here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/** A start or end point of a route search. */
public class PlanNode {
	private final LatLng location;

	private PlanNode(LatLng location) {
		this.location = location;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location);
	}

	public LatLng getLocation() {
		return location;
	}
}
