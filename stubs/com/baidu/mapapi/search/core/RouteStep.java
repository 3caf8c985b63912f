// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.RouteStep (the SDK is not available here).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** One step of a route: metres, seconds, the points it passes and its instruction text. */
public class RouteStep {
	private final int distance;
	private final int duration;
	private final List<LatLng> wayPoints;
	private final String instructions;

	protected RouteStep(int distance, int duration, List<LatLng> wayPoints, String instructions) {
		this.distance = distance;
		this.duration = duration;
		this.wayPoints = wayPoints;
		this.instructions = instructions;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}

	public String getInstructions() {
		return instructions;
	}
}
