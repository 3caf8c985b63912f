// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (the SDK is not available here).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * A plain view that draws what its BaiduMap holds: lines, markers, the my-location dot and the info
 * window (a child view placed above its point). The map-loaded callback comes once, posted when the
 * view is first attached to a window. A tap within 40 px of a marker's point clicks that marker.
 */
public class MapView extends FrameLayout {
	private BaiduMap map;
	private boolean destroyed;
	private boolean loadPosted;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** No zoom buttons or scale bar are drawn here. */
	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	/**
	 * Empty here, unlike the SDK's MapView, whose onResume, onPause and onDestroy are meant to
	 * follow the Activity's lifecycle and resume or pause its map rendering.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		destroyed = true;
		map.clear();
	}

	int mapWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int mapHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	void showInfoWindow(View view) {
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!loadPosted) {
			loadPosted = true;
			post(new Runnable() {
				@Override
				public void run() {
					if (!destroyed) {
						map.onLoaded();
					}
				}
			});
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		map.onResize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.getInfoWindow();
		if (window != null) {
			View infoView = window.getView();
			Point p = map.toScreen(window.getPosition());
			int w = infoView.getMeasuredWidth(), h = infoView.getMeasuredHeight();
			int y = p.y + window.getYOffset() - h;
			infoView.layout(p.x - w / 2, y, p.x - w / 2 + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a plain background is painted under the overlays; no map tiles are drawn, unlike
		// the SDK's MapView.
		canvas.drawColor(0xFFF2EFE9);
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				List<LatLng> points = line.getPoints();
				paint.setColor(line.getColor());
				paint.setStrokeWidth(line.getWidth());
				for (int i = 1; i < points.size(); i++) {
					Point a = map.toScreen(points.get(i - 1)), b = map.toScreen(points.get(i));
					canvas.drawLine(a.x, a.y, b.x, b.y, paint);
				}
			}
		}
		for (Marker marker : map.getMarkers()) {
			Point p = map.toScreen(marker.getPosition());
			Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().bitmap(getResources());
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight(), null);
			} else {
				paint.setColor(0xFFE53935);
				canvas.drawCircle(p.x, p.y, 10, paint);
			}
		}
		MyLocationData data = map.getLocationData();
		if (map.isMyLocationEnabled() && data != null) {
			Point p = map.toScreen(new LatLng(data.latitude, data.longitude));
			paint.setColor(0xFF1E88E5);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}

	/**
	 * Only a short tap near a marker does anything here; dragging or pinching neither pans nor
	 * zooms the map, unlike the SDK's MapView, which moves and zooms on those gestures.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < 20
				&& Math.abs(event.getY() - downY) < 20) {
			List<Marker> markers = map.getMarkers();
			for (int i = markers.size() - 1; i >= 0; i--) {
				Point p = map.toScreen(markers.get(i).getPosition());
				if (Math.hypot(p.x - event.getX(), p.y - event.getY()) < 40) {
					map.performMarkerClick(markers.get(i));
					break;
				}
			}
		}
		return true;
	}
}
