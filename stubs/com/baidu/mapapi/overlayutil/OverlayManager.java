// Stand-in for the Baidu map SDK's overlay helpers (com.baidu.mapapi.overlayutil.OverlayManager),
// which the SDK hands out as sample source (the SDK is not available here).
package com.baidu.mapapi.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/** A group of overlays put on and taken off a map together. */
public abstract class OverlayManager {
	protected BaiduMap mBaiduMap;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** What this group draws. */
	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			for (OverlayOptions option : options) {
				mOverlayList.add(mBaiduMap.addOverlay(option));
			}
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	/** Moves and zooms the map so every overlay of the group is in view. */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Overlay overlay : mOverlayList) {
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
			} else if (overlay instanceof Polyline) {
				for (LatLng p : ((Polyline) overlay).getPoints()) {
					builder.include(p);
				}
			}
		}
		LatLngBounds bounds = builder.build();
		if (bounds != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}

	/** The route's line through all its steps' points, with start and end markers (defaults when null). */
	static List<OverlayOptions> routeOptions(RouteLine<? extends RouteStep> line, BitmapDescriptor start,
			BitmapDescriptor end, int color) {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (line == null) {
			return options;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (RouteStep step : line.getAllStep()) {
			for (LatLng p : step.getWayPoints()) {
				if (points.isEmpty() || points.get(points.size() - 1) != p) {
					points.add(p);
				}
			}
		}
		if (points.isEmpty()) {
			return options;
		}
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
