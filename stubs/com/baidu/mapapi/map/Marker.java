// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker (the SDK is not available here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** An icon at a point of the map. */
public final class Marker extends Overlay {
	private final LatLng position;
	private final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** The map is drawn flat here: nothing to tilt. */
	public void setPerspective(boolean perspective) {
	}
}
