// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.RoutePlanSearch (the SDK is not available here).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Route search. The routes are computed by RoutePlanner from the two points given and delivered
 * later on the main looper (never inside the search call); nothing is delivered after destroy().
 */
public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final LatLng from = location(option.from), to = location(option.to);
		return deliver(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(RoutePlanner.driving(from, to));
			}
		});
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final LatLng from = location(option.from), to = location(option.to);
		final String city = option.city;
		return deliver(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(RoutePlanner.transit(from, to, city));
			}
		});
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final LatLng from = location(option.from), to = location(option.to);
		return deliver(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(RoutePlanner.walking(from, to));
			}
		});
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}

	private static LatLng location(PlanNode node) {
		return node == null ? null : node.getLocation();
	}

	private boolean deliver(final Runnable answer) {
		if (destroyed || listener == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					answer.run();
				}
			}
		});
		return true;
	}
}
