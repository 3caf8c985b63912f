/*
 * Shows one store on a map. It reads the store's name, address and coordinates from the intent,
 * centres the map on the store, places a marker with an info window, and shows the user's position
 * when AppContext has a city location. If the coordinates cannot be parsed, it shows a message and
 * closes before any map setup. Tapping the marker toggles the info window, and the window's route
 * item opens RouteActivity with the coordinates as doubles.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.lanvimex.yuexianghui.application.AppContext;

/**
 * 商家位置地图：标出商家并显示名称和地址，点击“查看路线”进入路线查询
 */
public class MapActivity extends Activity implements View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private AppContext appContext;
	private RelativeLayout rl_back;
	private Button btn_locate, btn_zoom_in, btn_zoom_out;
	// 商家坐标、名称、地址（由商家详情以字符串传入）
	private double storeLatitude, storeLongitude;
	private String storeName, storeAddress;
	/**
	 * Built only once both coordinates have been parsed; it is the centre, the marker position and
	 * the info window position.
	 */
	private LatLng storeLL;
	// 商家标注和它上方的信息窗
	private Marker storeMarker;
	private InfoWindow mInfoWindow;
	/**
	 * Tracks whether the info window is showing so that tapping the marker can toggle it.
	 */
	private boolean isInfoShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		initView();
		// 商家详情还没加载完时坐标为null，无法显示
		if (!getLocation()) {
			Toast.makeText(this, "暂无商家位置", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Both steps use storeLL, so they run only after getLocation has succeeded.
		initData();
		initListener();
	}

	/**
	 * Runs before the location check, so mMapView exists even when the screen closes early, and
	 * onDestroy can still forward to it.
	 */
	private void initView() {
		appContext = AppContext.instance;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		btn_locate = (Button) findViewById(R.id.btn_locate);
		btn_zoom_in = (Button) findViewById(R.id.btn_zoom_in);
		btn_zoom_out = (Button) findViewById(R.id.btn_zoom_out);
	}

	/**
	 * 读取传入的商家信息，坐标不能转成数字时返回false
	 */
	private boolean getLocation() {
		Intent intent = getIntent();
		storeName = intent.getStringExtra("storeName");
		storeAddress = intent.getStringExtra("storeAddress");
		try {
			// A missing extra makes parseDouble throw NullPointerException and text such as "abc"
			// throws NumberFormatException; both end in the false return.
			storeLatitude = Double.parseDouble(intent.getStringExtra("baiduLatitude"));
			storeLongitude = Double.parseDouble(intent.getStringExtra("baiduLongitude"));
		} catch (Exception e) {
			return false;
		}
		storeLL = new LatLng(storeLatitude, storeLongitude);
		return true;
	}

	private void initData() {
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 以商家为中心，比最大级别小三级
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(storeLL, mBaiduMap.getMaxZoomLevel() - 3));
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		// 开启定位图层，显示用户位置
		if (appContext.cityLoc != null) {
			mBaiduMap.setMyLocationEnabled(true);
			// The user's position comes from the app-wide cityLoc, not from a new location fix.
			mBaiduMap.setMyLocationData(new MyLocationData.Builder().latitude(appContext.cityLoc.latitude)
					.longitude(appContext.cityLoc.longtitude).build());
		}
		// 商家标注
		storeMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(storeLL)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_red_label)).draggable(false));
		// 信息窗：名称、地址、查看路线
		View information = View.inflate(this, R.layout.store_information, null);
		((TextView) information.findViewById(R.id.tv_store_name)).setText(storeName);
		((TextView) information.findViewById(R.id.tv_store_address)).setText(storeAddress);
		// Clicks on the route item reach this activity's onClick under ll_search_route.
		information.findViewById(R.id.ll_search_route).setOnClickListener(this);
		mInfoWindow = new InfoWindow(information, storeLL, -48);
		// The info window is open at start, which keeps isInfoShown true from the beginning.
		showInformation(true);
	}

	private void initListener() {
		rl_back.setOnClickListener(this);
		btn_locate.setOnClickListener(this);
		btn_zoom_in.setOnClickListener(this);
		btn_zoom_out.setOnClickListener(this);
		// 点击商家标注显示或隐藏信息窗
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				if (marker == storeMarker) {
					// Only the store marker toggles the window; taps on any other marker are
					// ignored.
					showInformation(!isInfoShown);
				}
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
	}

	/**
	 * Every show or hide goes through here, so isInfoShown always matches the window.
	 */
	private void showInformation(boolean show) {
		if (show) {
			mBaiduMap.showInfoWindow(mInfoWindow);
		} else {
			mBaiduMap.hideInfoWindow();
		}
		isInfoShown = show;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.btn_zoom_in:// 放大
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			break;
		case R.id.btn_zoom_out:// 缩小
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			break;
		case R.id.btn_locate:// 回到商家位置
			// Moves back to the store without changing the zoom level.
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(storeLL));
			break;
		case R.id.ll_search_route:// 查看路线
			Intent intent = new Intent(this, RouteActivity.class);
			// The coordinates are passed as doubles, although this screen received them as
			// strings.
			intent.putExtra("storeLatitude", storeLatitude);
			intent.putExtra("storeLongitude", storeLongitude);
			intent.putExtra("storeName", storeName);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive the activity's resume, pause and destroy calls in step with the
		// activity.
		mMapView.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
