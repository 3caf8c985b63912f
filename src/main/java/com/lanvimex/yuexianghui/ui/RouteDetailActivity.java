/*
 * Shows one chosen route from the user's position to a store on a Baidu map, with its step list in
 * a panel that slides, and can hand off to turn-by-turn navigation. onCreate wires the views,
 * registers a location receiver, reads the intent extras, starts the navigation engine, fills the
 * panel and then starts a route search for the vehicle type. The search listener draws the line at
 * routeIndex as an overlay and zooms the map to fit it. The user's position is always read from
 * the shared AppContext.cityLoc, and the receiver re-reads it after each successful location
 * broadcast. The panel's state is kept in isDown, and mHandler swaps the arrow icon once each
 * slide ends.
 */
package com.lanvimex.yuexianghui.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mobstat.StatService;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.lanvimex.yuexianghui.adapter.RouteDetailStepAdapter;
import com.lanvimex.yuexianghui.application.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button and for the panel header, so onClick dispatches on
 * the view id.
 */
public class RouteDetailActivity extends Activity implements View.OnClickListener {
	private BaiduMap mBaiduMap;
	private AppContext appContext;
	// 地图
	private MapView mMapView;
	// 当前位置
	private LatLng currentLL;
	// 商家位置
	private LatLng storeLL;
	// 商家纬度
	public double storeLatitude;
	// 商家经度
	public double storeLongitude;
	// 广播
	private LocationBroadcast locationBroadcast;
	// 显示使用
	private MyLocationData myLocationData;
	// 最大缩放级别
	private float maxZoomLevel;
	private Button btn_back;
	private ListView mListView;
	private LinearLayout layout_top, layout_all;
	private ImageView iv_routedetail_arrow;
	private Button btn_navigation;
	private TextView tv_duration, tv_distance, tv_routeName;
	// 步骤
	private List<String> steps = new ArrayList<String>();
	private String distance, duration, routeName;
	private int vehicleType, routeIndex;
	private ProgressDialog progressDialog;
	private RoutePlanSearch mSearch = null;
	private RouteLine route = null;
	private OverlayManager routeOverlay = null;
	/**
	 * True while the step panel is fully shown; zoom() reads it to pick the slide direction and
	 * flips it after each slide.
	 */
	private boolean isDown = true;
	private Button btn_zoom_in, btn_zoom_out, btn_locate;
	// 起点
	private PlanNode startNode;
	// 终点
	private PlanNode endNode;
	// 名称
	private String storeName;
	/**
	 * Runs on the main thread: message 0 shows the up arrow (panel collapsed), message 1 shows the
	 * down arrow, and message 2 collapses the panel the same way zoom() does. Messages 0 and 1 are
	 * sent with a 150 ms delay so the icon changes when the 150 ms slide ends.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				iv_routedetail_arrow.setBackgroundResource(R.drawable.map_route_arrorup);
				break;
			case 1:
				iv_routedetail_arrow.setBackgroundResource(R.drawable.map_route_arror);
				break;
			case 2:
				int height_all = layout_all.getHeight();
				int height_top = layout_top.getHeight();
				// Moves the whole panel down by its height minus the header, so only the header
				// stays visible; for example, 600 px and 100 px give a 500 px shift.
				ObjectAnimator animator = ObjectAnimator.ofFloat(layout_all, "translationY", new float[] { 0, height_all - height_top });
				animator.setDuration(150);
				animator.start();
				mHandler.sendEmptyMessageDelayed(0, 150);
				isDown = false;
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById call reads from it.
		setContentView(R.layout.activity_route_detail);

		// The order matters: initView creates mBaiduMap and the views that the later steps use.
		// initData calls getLocation, which fills the store position, steps, labels and
		// vehicleType that bindData and requestData read.
		initView();
		setListener();
		initBroadcast();
		initData();
		initNavigation();
		bindData();
		requestData();
	}

	/**
	 * 初始化导航
	 */
	private void initNavigation() {
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener, lbsAuthManagerListener);
	}

	/**
	 * Returns the external storage root only while it is mounted; otherwise it returns null, and
	 * that null is what initEngine gets as its directory.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		tv_distance.setText(distance);
		tv_duration.setText(duration);
		tv_routeName.setText(routeName);
		// The adapter shows the steps list that getLocation took from the intent, so bindData has
		// to run after initData.
		RouteDetailStepAdapter routeDetailStepAdapter = new RouteDetailStepAdapter(this, steps);
		mListView.setAdapter(routeDetailStepAdapter);
	}

	private void initBroadcast() {
		// Listens for the app's own "LANVIMEX.LOCATION" action. The receiver stays registered
		// until onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("LANVIMEX.LOCATION");
		locationBroadcast = new LocationBroadcast();
		registerReceiver(locationBroadcast, filter);
	}

	/**
	 * The broadcast carries only a success flag; the coordinates are read from appContext.cityLoc,
	 * which is expected to be updated before the broadcast is sent.
	 */
	private class LocationBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
			// Only a broadcast with isSuccess true redraws the location layer, at the new fix.
			if (isSuccess) {
				myLocationData = new MyLocationData.Builder().latitude(appContext.cityLoc.latitude).longitude(appContext.cityLoc.longtitude).build();
				mBaiduMap.setMyLocationData(myLocationData);
			}
		}
	}

	private void initView() {
		// appContext is set here as well as in initData, so it is ready for any step between the
		// two calls.
		appContext = AppContext.instance;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		btn_back = (Button) findViewById(R.id.btn_back);
		mListView = (ListView) findViewById(R.id.listview);
		layout_top = (LinearLayout) findViewById(R.id.layout_top);
		layout_all = (LinearLayout) findViewById(R.id.layout_all);
		iv_routedetail_arrow = (ImageView) findViewById(R.id.iv_routedetail_arrow);
		tv_duration = (TextView) findViewById(R.id.tv_duration);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_routeName = (TextView) findViewById(R.id.tv_routeName);
		btn_navigation = (Button) findViewById(R.id.btn_navigation);
		btn_zoom_in = (Button) findViewById(R.id.btn_zoom_in);
		btn_zoom_out = (Button) findViewById(R.id.btn_zoom_out);
		btn_locate = (Button) findViewById(R.id.btn_locate);
		progressDialog = new ProgressDialog(this);
	}

	private void setListener() {
		btn_back.setOnClickListener(this);
		layout_top.setOnClickListener(this);
		btn_navigation.setOnClickListener(this);
		btn_zoom_in.setOnClickListener(this);
		btn_zoom_out.setOnClickListener(this);
		btn_locate.setOnClickListener(this);
	}

	/**
	 * Builds everything the search needs: the store position from the intent, the current position
	 * from cityLoc, the start and end PlanNodes, and the RoutePlanSearch with its result listener.
	 */
	private void initData() {
		appContext = AppContext.instance;
		// This has to come before storeLL is built below, since it fills storeLatitude and
		// storeLongitude from the intent.
		getLocation();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setOnMapLoadedCallback(onMapLoadedCallback);
		// Built from appContext.cityLoc. The map-loaded callback re-applies it; the receiver
		// rebuilds it from each new fix.
		myLocationData = new MyLocationData.Builder().latitude(appContext.cityLoc.latitude).longitude(appContext.cityLoc.longtitude).build();
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		currentLL = new LatLng(appContext.cityLoc.latitude, appContext.cityLoc.longtitude);
		storeLL = new LatLng(storeLatitude, storeLongitude);
		startNode = PlanNode.withLocation(currentLL);
		endNode = PlanNode.withLocation(storeLL);
		// Centers the map on the user and zooms to five levels below the map's maximum; a maximum
		// of 20 would give zoom 15. The route overlay later replaces this view with zoomToSpan.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(currentLL, maxZoomLevel - 5));
		mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
	}

	/**
	 * 请求搜索路线
	 */
	private void requestData() {
		showWaitingDialog();
		// 0 means driving, 1 means transit and 2 means walking; any other value, including the -1
		// default, starts no search. The result comes back asynchronously to
		// onGetRoutePlanResultListener, which also closes the dialog.
		switch (vehicleType) {
		case 0:// 驾车
			mSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));
			break;
		case 1:// 公交
			// Transit search is the only one that needs a city, and it takes the name from
			// cityLoc.
			mSearch.transitSearch(new TransitRoutePlanOption().from(startNode).city(appContext.cityLoc.cityName).to(endNode));
			break;
		case 2:// 步行
			mSearch.walkingSearch(new WalkingRoutePlanOption().from(startNode).to(endNode));
			break;
		}
	}

	/**
	 * 显示对话框
	 */
	private void showWaitingDialog() {
		progressDialog.setMessage("正在加载...");
		// The dialog is cancelable, so the user can dismiss it before the search returns without
		// stopping the search.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * 获取传入的参数
	 */
	private void getLocation() {
		// Reads every extra the previous screen passed in; numeric extras fall back to -1 when
		// missing. The try block swallows any failure, so the fields keep whatever values they
		// held before.
		Intent intent = getIntent();
		try {
			storeLatitude = intent.getDoubleExtra("storeLatitude", -1);
			storeLongitude = intent.getDoubleExtra("storeLongitude", -1);
			// This is an unchecked cast of the serialized extra; it replaces the empty list that
			// steps started with.
			steps = (List<String>) intent.getSerializableExtra("steps");
			vehicleType = intent.getIntExtra("vehicleType", -1);
			routeIndex = intent.getIntExtra("routeIndex", -1);
			distance = intent.getStringExtra("distance");
			duration = intent.getStringExtra("duration");
			routeName = intent.getStringExtra("routeName");
			storeName = intent.getStringExtra("storeName");
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is told about each lifecycle event (resume, pause, destroy) so the map can
		// release its resources.
		mMapView.onDestroy();
		if (locationBroadcast != null) {
			unregisterReceiver(locationBroadcast);
		}
		// Frees the route search object created in initData.
		mSearch.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// StatService onResume/onPause are called in pairs so page-visit statistics are recorded
		// for this screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_zoom_in:// 放大
			zoomIn();
			break;
		case R.id.btn_zoom_out:// 缩小
			zoomOut();
			break;
		case R.id.btn_locate:// 定位
			locate();
			break;
		case R.id.btn_navigation:// 开始导航
			navigate();
			break;
		case R.id.layout_top:// 点击顶部
			zoom();
			break;
		default:
			break;
		}
	}

	/**
	 * 我的位置
	 */
	private void locate() {
		// Rebuilds currentLL from the latest cityLoc, so the button centers on the newest fix
		// rather than the one from startup; the zoom level stays as it is.
		currentLL = new LatLng(appContext.cityLoc.latitude, appContext.cityLoc.longtitude);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLL));
	}

	/**
	 * 缩小
	 */
	private void zoomOut() {
		// zoomIn and zoomOut each change the zoom by one step with an animation.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
	}

	/**
	 * 放大
	 */
	private void zoomIn() {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
	}

	/**
	 * 开始导航
	 */
	private void navigate() {
		// Navigation starts only when the engine reports it is ready and a current location
		// exists; otherwise the tap does nothing and shows no message.
		boolean isInitSuccess = BaiduNaviManager.getInstance().checkEngineStatus(getApplicationContext());
		if (isInitSuccess) {
			if (appContext.cityLoc == null) {
				return;
			}
			launchNavigator();
		}
	}

	/**
	 * 跳转到导航页面
	 */
	private void launchNavigator() {
		// BNaviPoint takes longitude before latitude, and both points are marked as BD09LL
		// coordinates.
		BNaviPoint startPoint = new BNaviPoint(appContext.cityLoc.longtitude, appContext.cityLoc.latitude, "我的位置", BNaviPoint.CoordinateType.BD09LL);
		BNaviPoint endPoint = new BNaviPoint(storeLongitude, storeLatitude, storeName, BNaviPoint.CoordinateType.BD09LL);
		// On success the SDK calls onStartNavigationListener, which opens the navigation screen.
		BaiduNaviManager.getInstance().launchNavigator(this, startPoint, endPoint, 2, true, 1, onStartNavigationListener);
	}

	/**
	 * 缩放
	 */
	private void zoom() {
		// The heights are read at tap time, so the slide distance follows the current layout size.
		int height_all = layout_all.getHeight();
		int height_top = layout_top.getHeight();
		if (isDown) {
			// 从上往下平移
			ObjectAnimator animator = ObjectAnimator.ofFloat(layout_all, "translationY", new float[] { 0, height_all - height_top });
			animator.setDuration(150);
			animator.start();
			mHandler.sendEmptyMessageDelayed(0, 150);
			isDown = false;
		} else {
			// 从下往上平移
			ObjectAnimator animator = ObjectAnimator.ofFloat(layout_all, "translationY", new float[] { height_all - height_top, 0 });
			animator.setDuration(150);
			animator.start();
			mHandler.sendEmptyMessageDelayed(1, 150);
			isDown = true;
		}
	}

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

		@Override
		public void engineInitStart() {
		}

		@Override
		public void engineInitSuccess() {
			// Initialization success and failure only swap the panel arrow icon through mHandler
			// (1 and 0); they do not enable or disable the navigation button.
			mHandler.sendEmptyMessage(1);
			Log.e("", "初始化引擎成功");
		}

		@Override
		public void engineInitFail() {
			mHandler.sendEmptyMessage(0);
			Log.e("", "初始化引擎失败");
		}
	};

	private LBSAuthManagerListener lbsAuthManagerListener = new LBSAuthManagerListener() {

		@Override
		public void onAuthResult(int status, String msg) {
			// Any nonzero status counts as a failed key check; the message is put into a local
			// string and nothing else happens.
			if (0 != status) {
				String kNavikeycheckerror = "key校验失败, " + msg;
			}
		}
	};
	private BaiduMap.OnMapLoadedCallback onMapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {

		@Override
		public void onMapLoaded() {
			// Applies the location data built in initData once the map has finished loading, so
			// the location marker is drawn on a map that is ready.
			mBaiduMap.setMyLocationData(myLocationData);
		}
	};
	/**
	 * 路线搜索监听
	 */
	private OnGetRoutePlanResultListener onGetRoutePlanResultListener = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
			// The dialog is closed before any check, so it goes away on every outcome.
			progressDialog.dismiss();
			// A null result or any error code shows a "not found" toast and stops here, so the
			// AMBIGUOUS_ROURE_ADDR check below only sees results that passed this one.
			if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(RouteDetailActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
				// Picks the route line at the index passed in by the intent and keeps it in route;
				// the overlay draws that same line and then zooms the map to fit it.
				route = walkingRouteResult.getRouteLines().get(routeIndex);
				WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
				routeOverlay = overlay;
				overlay.setData(walkingRouteResult.getRouteLines().get(routeIndex));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
			progressDialog.dismiss();
			if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(RouteDetailActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
				// Same flow as the walking handler, using the transit overlay.
				route = transitRouteResult.getRouteLines().get(routeIndex);
				TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaiduMap);
				routeOverlay = overlay;
				overlay.setData(transitRouteResult.getRouteLines().get(routeIndex));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
			progressDialog.dismiss();
			if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(RouteDetailActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
				// Same flow as the walking handler, using the driving overlay.
				route = drivingRouteResult.getRouteLines().get(routeIndex);
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
				routeOverlay = overlay;
				overlay.setData(drivingRouteResult.getRouteLines().get(routeIndex));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
		}
	};

	private BaiduNaviManager.OnStartNavigationListener onStartNavigationListener = new BaiduNaviManager.OnStartNavigationListener() {

		@Override
		public void onJumpToNavigator(Bundle configParams) {
			// Forwards the SDK's configuration bundle unchanged as extras to BNavigatorActivity.
			Intent intent = new Intent(RouteDetailActivity.this, BNavigatorActivity.class);
			intent.putExtras(configParams);
			startActivity(intent);
		}

		@Override
		public void onJumpToDownloader() {
		}
	};

	/**
	 * Route overlay for walking whose start and end marker getters return null instead of a custom
	 * bitmap. The transit and driving subclasses below do the same for their route types.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {

			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {

			return null;
		}
	}

	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}
	}

	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return null;
		}

	}
}
