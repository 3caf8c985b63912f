// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker (the SDK is not available here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** An icon at a point of the map. */
public final class Marker extends Overlay {
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final boolean draggable;
	private boolean perspective = true;

	Marker(LatLng position, BitmapDescriptor icon, boolean draggable) {
		this.position = position;
		this.icon = icon;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public boolean isPerspective() {
		return perspective;
	}

	public void setPerspective(boolean perspective) {
		this.perspective = perspective;
	}
}
