// Part of the stand-in for the Baidu map SDK's overlay helpers (com.baidu.mapapi.overlayutil): what the
// driving, transit and walking route overlays share (the SDK is not available here).
package com.baidu.mapapi.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/** Draws one route: its line through all its steps' points, with start and end markers. */
abstract class RouteOverlay<L extends RouteLine<? extends RouteStep>> extends OverlayManager {
	private final int color;
	private L mRouteLine;

	RouteOverlay(BaiduMap baiduMap, int color) {
		super(baiduMap);
		this.color = color;
	}

	public void setData(L line) {
		mRouteLine = line;
	}

	/** The start marker's icon; null uses the default. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The end marker's icon; null uses the default. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine == null) {
			return options;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (RouteStep step : mRouteLine.getAllStep()) {
			for (LatLng p : step.getWayPoints()) {
				if (points.isEmpty() || points.get(points.size() - 1) != p) {
					points.add(p);
				}
			}
		}
		if (points.isEmpty()) {
			return options;
		}
		BitmapDescriptor start = getStartMarker(), end = getTerminalMarker();
		options.add(new PolylineOptions().points(points).width(10).color(color));
		options.add(new MarkerOptions().position(points.get(0)).icon(start != null ? start : pin("起", 0xFF43A047)));
		options.add(new MarkerOptions().position(points.get(points.size() - 1))
				.icon(end != null ? end : pin("终", 0xFFE53935)));
		return options;
	}

	/** A default marker: a coloured disc with one white character. */
	private static BitmapDescriptor pin(String text, int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawCircle(20, 20, 20, paint);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(24);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, 20, 29, paint);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
}
