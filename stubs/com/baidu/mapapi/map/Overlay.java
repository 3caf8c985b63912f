// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay (the SDK is not available here).
package com.baidu.mapapi.map;

import android.os.Bundle;

/** Something drawn on the map (a marker, a line). */
public abstract class Overlay {
	BaiduMap map;
	private Bundle extraInfo;

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
