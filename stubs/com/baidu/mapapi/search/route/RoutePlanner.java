// Part of the stand-in for the Baidu map SDK's route search (com.baidu.mapapi.search.route): the
// route "server" that RoutePlanSearch asks (the SDK and its service are not available here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Computes routes between two points. A route's length is the great-circle distance times a
 * per-mode, per-alternative factor; its time comes from per-mode speeds (plus waiting for each
 * ride). The path bends to one side by an amount that differs per alternative; its split into
 * steps, line numbers and walking legs follow from the coordinates, so the same two points always
 * give the same routes. Drive: 3 routes, transit: 3, walk: 2.
 * Errors: a missing or impossible point gives RESULT_NOT_FOUND; points closer than 20 m (transit:
 * 500 m) ST_EN_TOO_NEAR; transit without a city RESULT_NOT_FOUND, over 100 km NOT_SUPPORT_BUS_2CITY;
 * walking over 100 km and anything over 3000 km RESULT_NOT_FOUND.
 */
final class RoutePlanner {
	private static final int DRIVE = 0, TRANSIT = 1, WALK = 2;
	private static final double[][] FACTORS = { { 1.25, 1.36, 1.5 }, { 1.3, 1.42, 1.55 }, { 1.18, 1.3 } };
	private static final double[][] BENDS = { { 0.06, -0.12, 0.18 }, { -0.05, 0.1, -0.16 }, { 0.04, -0.09 } };
	private static final double[] DRIVE_SPEEDS = { 8.3, 9.7, 11.1 }; // 30, 35, 40 km/h
	private static final double WALK_SPEED = 1.2, BUS_SPEED = 5.0, SUBWAY_SPEED = 9.0;
	private static final int BUS_WAIT = 300, SUBWAY_WAIT = 180;
	private static final double METERS_PER_DEGREE = 111319.49;
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	static DrivingRouteResult driving(LatLng a, LatLng b) {
		DrivingRouteResult result = new DrivingRouteResult();
		result.error = check(DRIVE, a, b, null);
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			for (int i = 0; i < FACTORS[DRIVE].length; i++) {
				List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
				double[] t = split(a, b, 3 + i, i);
				int[] d = lengths(a, b, FACTORS[DRIVE][i], t);
				for (int k = 0; k < d.length; k++) {
					List<LatLng> points = leg(a, b, BENDS[DRIVE][i], t[k], t[k + 1]);
					String text = (k == 0 ? "从起点向" + direction(points) + "方向出发" : turn(a, b, BENDS[DRIVE][i], t, k))
							+ "，行驶" + length(d[k]) + (k == d.length - 1 ? "，到达终点" : "");
					steps.add(new DrivingRouteLine.DrivingStep(d[k], (int) Math.round(d[k] / DRIVE_SPEEDS[i]), points, text));
				}
				result.getRouteLines().add(new DrivingRouteLine(steps));
			}
		}
		return result;
	}

	static WalkingRouteResult walking(LatLng a, LatLng b) {
		WalkingRouteResult result = new WalkingRouteResult();
		result.error = check(WALK, a, b, null);
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			for (int i = 0; i < FACTORS[WALK].length; i++) {
				List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
				double[] t = split(a, b, 2 + i, i);
				int[] d = lengths(a, b, FACTORS[WALK][i], t);
				for (int k = 0; k < d.length; k++) {
					List<LatLng> points = leg(a, b, BENDS[WALK][i], t[k], t[k + 1]);
					String text = (k == 0 ? "从起点向" + direction(points) : turn(a, b, BENDS[WALK][i], t, k) + "，")
							+ "步行" + length(d[k]) + (k == d.length - 1 ? "，到达终点" : "");
					steps.add(new WalkingRouteLine.WalkingStep(d[k], (int) Math.round(d[k] / WALK_SPEED), points, text));
				}
				result.getRouteLines().add(new WalkingRouteLine(steps));
			}
		}
		return result;
	}

	/**
	 * Walk to a stop, ride, (the third route, over 5 km: walk to a second line and ride again),
	 * walk to the end. The second route over 3 km takes the subway.
	 */
	static TransitRouteResult transit(LatLng a, LatLng b, String city) {
		TransitRouteResult result = new TransitRouteResult();
		result.error = check(TRANSIT, a, b, city);
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			return result;
		}
		double direct = DistanceUtil.getDistance(a, b);
		int seed = seed(a, b);
		for (int i = 0; i < FACTORS[TRANSIT].length; i++) {
			int total = (int) Math.round(direct * FACTORS[TRANSIT][i]);
			int walk1 = 150 + (seed + 97 * i) % 350, walk2 = 100 + (seed / 7 + 61 * i) % 300;
			double share = Math.min(1, 0.4 * total / (walk1 + walk2));
			walk1 = (int) (walk1 * share);
			walk2 = (int) (walk2 * share);
			boolean subway = i == 1 && direct > 3000;
			boolean transfer = i == 2 && direct > 5000;
			List<Integer> lengths = new ArrayList<Integer>();
			List<String> texts = new ArrayList<String>();
			List<Integer> times = new ArrayList<Integer>();
			int ride = total - walk1 - walk2;
			lengths.add(walk1);
			texts.add("步行" + walk1 + "米，到达上车站");
			times.add((int) Math.round(walk1 / WALK_SPEED));
			if (transfer) {
				int change = 80 + seed % 120, ride1 = (ride - change) * 55 / 100;
				addRide(lengths, texts, times, ride1, "" + (1 + (seed + 131 * i) % 299) + "路", false);
				lengths.add(change);
				texts.add("步行" + change + "米，到达换乘站");
				times.add((int) Math.round(change / WALK_SPEED));
				addRide(lengths, texts, times, ride - change - ride1, "" + (1 + (seed / 3 + 57 * i) % 299) + "路", false);
			} else if (subway) {
				addRide(lengths, texts, times, ride, "地铁" + (1 + seed % 9) + "号线", true);
			} else {
				addRide(lengths, texts, times, ride, "" + (1 + (seed + 131 * i) % 299) + "路", false);
			}
			lengths.add(walk2);
			texts.add("步行" + walk2 + "米，到达终点");
			times.add((int) Math.round(walk2 / WALK_SPEED));
			List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
			double done = 0;
			for (int k = 0; k < lengths.size(); k++) {
				double from = done / total;
				done += lengths.get(k);
				steps.add(new TransitRouteLine.TransitStep(lengths.get(k), times.get(k),
						leg(a, b, BENDS[TRANSIT][i], from, done / total), texts.get(k)));
			}
			result.getRouteLines().add(new TransitRouteLine(steps));
		}
		return result;
	}

	private static void addRide(List<Integer> lengths, List<String> texts, List<Integer> times, int meters, String line,
			boolean subway) {
		int stops = Math.max(1, (int) Math.round(meters / (subway ? 1200.0 : 600.0)));
		lengths.add(meters);
		texts.add("乘坐" + line + "，经过" + stops + "站");
		times.add((subway ? SUBWAY_WAIT : BUS_WAIT) + (int) Math.round(meters / (subway ? SUBWAY_SPEED : BUS_SPEED)));
	}

	private static SearchResult.ERRORNO check(int mode, LatLng a, LatLng b, String city) {
		if (a == null || b == null || Math.abs(a.latitude) > 90 || Math.abs(b.latitude) > 90
				|| Math.abs(a.longitude) > 180 || Math.abs(b.longitude) > 180) {
			return SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		double d = DistanceUtil.getDistance(a, b);
		if (d < (mode == TRANSIT ? 500 : 20)) {
			return SearchResult.ERRORNO.ST_EN_TOO_NEAR;
		}
		if (mode == TRANSIT && (city == null || city.length() == 0)) {
			return SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		if (mode == TRANSIT && d > 100000) {
			return SearchResult.ERRORNO.NOT_SUPPORT_BUS_2CITY;
		}
		if ((mode == WALK && d > 100000) || d > 3000000) {
			return SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		return SearchResult.ERRORNO.NO_ERROR;
	}

	private static int seed(LatLng a, LatLng b) {
		long s = Math.round(a.latitude * 1e4) * 31 + Math.round(a.longitude * 1e4) * 17 + Math.round(b.latitude * 1e4) * 13
				+ Math.round(b.longitude * 1e4);
		return (int) (Math.abs(s) % 100000);
	}

	/** Cut points 0 = t[0] < ... < t[n] = 1 along the path, with uneven pieces. */
	private static double[] split(LatLng a, LatLng b, int n, int alternative) {
		int seed = seed(a, b);
		double[] t = new double[n + 1];
		for (int k = 1; k <= n; k++) {
			t[k] = t[k - 1] + 1 + ((seed >> k) + 3 * k + alternative) % 4;
		}
		for (int k = 1; k <= n; k++) {
			t[k] /= t[n];
		}
		return t;
	}

	/** Metres of each piece: the route's total shared by the pieces' sizes, the last taking the rest. */
	private static int[] lengths(LatLng a, LatLng b, double factor, double[] t) {
		int total = (int) Math.round(DistanceUtil.getDistance(a, b) * factor);
		int[] d = new int[t.length - 1];
		int used = 0;
		for (int k = 0; k < d.length - 1; k++) {
			d[k] = (int) Math.round(total * (t[k + 1] - t[k]));
			used += d[k];
		}
		d[d.length - 1] = total - used;
		return d;
	}

	/** Start, middle and end of the path between fractions t0 and t1. */
	private static List<LatLng> leg(LatLng a, LatLng b, double bend, double t0, double t1) {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(at(a, b, bend, t0));
		points.add(at(a, b, bend, (t0 + t1) / 2));
		points.add(at(a, b, bend, t1));
		return points;
	}

	/** The point at fraction t of the straight line, pushed sideways by bend times its length. */
	private static LatLng at(LatLng a, LatLng b, double bend, double t) {
		double lngScale = METERS_PER_DEGREE * Math.cos(Math.toRadians(a.latitude));
		double east = (b.longitude - a.longitude) * lngScale, north = (b.latitude - a.latitude) * METERS_PER_DEGREE;
		double s = bend * Math.sin(Math.PI * t);
		return new LatLng(a.latitude + (b.latitude - a.latitude) * t + east * s / METERS_PER_DEGREE,
				a.longitude + (b.longitude - a.longitude) * t - north * s / lngScale);
	}

	/** Compass bearing in degrees (0 north, clockwise) from the first point of a leg to its last. */
	private static double bearing(List<LatLng> points) {
		LatLng p = points.get(0), q = points.get(points.size() - 1);
		double east = (q.longitude - p.longitude) * Math.cos(Math.toRadians(p.latitude)), north = q.latitude - p.latitude;
		return (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
	}

	private static String direction(List<LatLng> points) {
		return DIRECTIONS[(int) Math.round(bearing(points) / 45) % 8];
	}

	private static String turn(LatLng a, LatLng b, double bend, double[] t, int k) {
		double change = bearing(leg(a, b, bend, t[k], t[k + 1])) - bearing(leg(a, b, bend, t[k - 1], t[k]));
		change = (change + 540) % 360 - 180;
		return change > 15 ? "右转" : change < -15 ? "左转" : "直行";
	}

	private static String length(int meters) {
		return meters < 1000 ? meters + "米" : String.format(Locale.US, "%.1f公里", meters / 1000.0);
	}
}
