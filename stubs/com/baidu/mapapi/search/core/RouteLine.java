// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.RouteLine (the SDK is not available here).
package com.baidu.mapapi.search.core;

import java.util.List;

/** A route made of steps; its distance (metres) and duration (seconds) are the steps' sums. */
public class RouteLine<T extends RouteStep> {
	private final List<T> steps;
	private int distance;
	private int duration;

	protected RouteLine(List<T> steps) {
		this.steps = steps;
		for (T step : steps) {
			distance += step.getDistance();
			duration += step.getDuration();
		}
	}

	public List<T> getAllStep() {
		return steps;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
