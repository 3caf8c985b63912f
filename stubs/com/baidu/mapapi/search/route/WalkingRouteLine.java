// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.WalkingRouteLine (the SDK is not available here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
	WalkingRouteLine(List<WalkingStep> steps) {
		super(steps);
	}

	public static class WalkingStep extends RouteStep {
		WalkingStep(int distance, int duration, List<LatLng> wayPoints, String instructions) {
			super(distance, duration, wayPoints, instructions);
		}
	}
}
