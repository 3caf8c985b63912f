// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.DrivingRouteLine (the SDK is not available here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	DrivingRouteLine(List<DrivingStep> steps) {
		super(steps);
	}

	public static class DrivingStep extends RouteStep {
		DrivingStep(int distance, int duration, List<LatLng> wayPoints, String instructions) {
			super(distance, duration, wayPoints, instructions);
		}
	}
}
