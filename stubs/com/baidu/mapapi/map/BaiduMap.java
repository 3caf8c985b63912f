// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the SDK is not available here).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The map controller of a MapView. It keeps what it is given (status, overlays, info window,
 * my-location data and listeners); its MapView draws from it. Status changes apply at once (also
 * the animated ones) and are reported to the status listener before the call returns.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	private static final float MAX_ZOOM = 19f;
	private static final float MIN_ZOOM = 3f;
	private static final double METERS_PER_DEGREE = 111319.49;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView view;
	private MapStatus status;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private OnMapLoadedCallback loadedCallback;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView view) {
		this.view = view;
		status = statusFor(new LatLng(39.915, 116.404), 12f);
	}

	/** One kind of map is drawn here. */
	public void setMapType(int mapType) {
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		view.invalidate();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		hideInfoWindow();
		view.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		view.showInfoWindow(window.getView());
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.getView());
			infoWindow = null;
		}
	}

	/** Stand-in accessor: the overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** Stand-in accessor: the markers among the overlays. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	/** Stand-in accessor: the info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** A tap on the marker (MapView also calls this for a tap near a marker's point). */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && overlays.contains(marker) && markerClickListener.onMarkerClick(marker);
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
		view.invalidate();
	}

	void onLoaded() {
		if (loadedCallback != null) {
			loadedCallback.onMapLoaded();
		}
	}

	/** The view's size changed: the same centre and zoom now show another area. */
	void onResize() {
		status = statusFor(status.target, status.zoom);
	}

	private void apply(MapStatusUpdate update) {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
		LatLng target = update.target != null ? update.target : status.target;
		float zoom = Float.isNaN(update.zoom) ? status.zoom : update.zoom;
		if (update.bounds != null) {
			target = update.bounds.getCenter();
			zoom = fitZoom(update.bounds);
		}
		status = statusFor(target, zoom + update.zoomBy);
		view.requestLayout();
		view.invalidate();
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	/** Metres per screen pixel: about one at level 18, doubling for each level below. */
	private static double metersPerPixel(float zoom) {
		return Math.pow(2, 18 - zoom);
	}

	private static double metersPerDegreeLng(double latitude) {
		return METERS_PER_DEGREE * Math.max(0.01, Math.cos(Math.toRadians(latitude)));
	}

	/** The screen pixel of a point under the current status. */
	Point toScreen(LatLng p) {
		double mpp = metersPerPixel(status.zoom);
		double x = (p.longitude - status.target.longitude) * metersPerDegreeLng(status.target.latitude) / mpp;
		double y = (status.target.latitude - p.latitude) * METERS_PER_DEGREE / mpp;
		return new Point((int) Math.round(view.mapWidth() / 2.0 + x), (int) Math.round(view.mapHeight() / 2.0 + y));
	}

	private MapStatus statusFor(LatLng target, float zoom) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		double mpp = metersPerPixel(zoom);
		double halfLat = view.mapHeight() / 2.0 * mpp / METERS_PER_DEGREE;
		double halfLng = view.mapWidth() / 2.0 * mpp / metersPerDegreeLng(target.latitude);
		LatLngBounds bound = new LatLngBounds.Builder()
				.include(new LatLng(target.latitude + halfLat, target.longitude + halfLng))
				.include(new LatLng(target.latitude - halfLat, target.longitude - halfLng)).build();
		return new MapStatus(target, zoom, bound);
	}

	/** The zoom at which the bounds fill the view with a margin. */
	private float fitZoom(LatLngBounds b) {
		double w = (b.northeast.longitude - b.southwest.longitude) * metersPerDegreeLng(b.getCenter().latitude);
		double h = (b.northeast.latitude - b.southwest.latitude) * METERS_PER_DEGREE;
		double mpp = Math.max(w / view.mapWidth(), h / view.mapHeight()) * 1.2;
		if (mpp <= 0) {
			return MAX_ZOOM;
		}
		return (float) (18 - Math.log(mpp) / Math.log(2));
	}
}
