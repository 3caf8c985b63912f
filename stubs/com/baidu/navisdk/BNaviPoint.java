// Stand-in for the Baidu navigation SDK's com.baidu.navisdk.BNaviPoint (the SDK is not available here).
package com.baidu.navisdk;

/** A navigation start or end point: longitude first, then latitude. */
public class BNaviPoint {
	public enum CoordinateType {
		GCJ02, WGS84, BD09_MC, BD09LL
	}

	private final double longitude;
	private final double latitude;
	private final String name;
	private final CoordinateType coordinateType;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.coordinateType = coordinateType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}

	public CoordinateType getCoordinateType() {
		return coordinateType;
	}
}
