/*
 * Shows a map centred on the city location held in AppContext.cityLoc, with its own zoom, locate,
 * back and category controls in place of the map's built-in ones. onCreate must run initView
 * before initData, because initData configures mBaiduMap and mMapView and registers the map
 * listeners. It then registers the location receiver and sends one HTTP GET; a successful reply
 * adds a single marker at the city location, tagged with extra "id" 1, and clicking that marker
 * zooms in one level. When a pan or zoom settles, the new centre is compared with a stored
 * reference point, and a refresh is signalled once it has moved more than half the visible width.
 * getData turns a JSON reply into Around records.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.utils.Logger;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreMapActivity extends Activity implements View.OnClickListener{

	private RelativeLayout rl_classification;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Built in initData from the city location and applied only once the map reports it has
	 * loaded.
	 */
	private MyLocationData myLocationData;
	/**
	 * Read once in initData; the starting zoom is set five levels below this maximum.
	 */
	private float maxZoomLevel;
	private Button btn_locate;
	private Button btn_zoom_in;
	private Button btn_zoom_out;
	private AppContext appContext;
	/**
	 * 当前位置坐标
	 */
	private LatLng currentLL;
	/**
	 * Reference centre for the refresh check; it starts at the city location and is replaced only
	 * when the map centre moves past the threshold.
	 */
	private LatLng originalLatLng;
	//自定义覆盖物图层
	private BitmapDescriptor shopIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_launcher);
	private InfoWindow mInfoWindow;  
	/**
	 * Icon bitmap built from the inflated overlay view; it is rebuilt in initData and on each
	 * successful response.
	 */
	private BitmapDescriptor overlayDescriptor;
	private RelativeLayout rl_back;
	private View overlay;
	/**
	 * Registered in initBroadCast and unregistered in onDestroy when not null.
	 */
	private LocationBroadcast locationBroadcast;
	//覆盖物按钮监听器
	private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Reads the "id" stored in the bundle attached by requestData's onSuccess, where the
			// value is 1.
			int id = marker.getExtraInfo().getInt("id");
			ToastUtil.show(id + "");
			if(id == 1){
				LatLng position = marker.getPosition();
				// Centres on the marker one zoom level closer, so a level of 14 becomes 15.
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
						position,
						mBaiduMap.getMapStatus().zoom+1));
				// Removes every overlay from the map, including the marker that was just clicked.
				mBaiduMap.clear();
				
			}
			// Returning true consumes the click.
			return true;
		}
	};
	
	private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
		}
		
		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			// Width of the visible map in metres, measured across the map's middle latitude.
			double screenWidthDistance = calculateScreenWidthDistance(mapStatus);
			double distance = DistanceUtil.getDistance(originalLatLng, mapStatus.target);
			// With a visible width of 2000 m the threshold is 1000 m: a centre 1200 m from the
			// reference triggers a refresh, but one 800 m away does not.
			if(distance > screenWidthDistance/2){
				// Moves the reference to the new centre, so the next check measures from here.
				originalLatLng = mapStatus.target;
				Toast.makeText(StoreMapActivity.this, "请求数据", Toast.LENGTH_SHORT).show();
			}else{
				Log.e("", "不刷新");
			}
			
		}
		
		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			
		}
	};
	
	//地图加载完成监听器
	private BaiduMap.OnMapLoadedCallback onMapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
		
		@Override
		public void onMapLoaded() {
			Toast.makeText(StoreMapActivity.this, "地图加载完成", Toast.LENGTH_SHORT).show();
			// Shows the location dot only after loading, using the data prepared in initData.
			mBaiduMap.setMyLocationData(myLocationData);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_map);
		// Views must be bound first, because initData, initListener and requestData all use the
		// fields set there.
		initView();
		
		initData();
		
		initListener();
		
		initBroadCast();
		
		//请求数据
		requestData();
	}
	
	/**
	 * Sends a GET with the city coordinates, a count of 15 and since_id 0; xUtils runs the
	 * callbacks on the main thread, so onSuccess can touch the map directly.
	 */
	private void requestData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("citycode", "1986");
		// Coordinates come from AppContext.cityLoc and become strings through concatenation.
		params.addQueryStringParameter("mobileLatitude", appContext.cityLoc.latitude + "");
		params.addQueryStringParameter("mobileLongitude", appContext.cityLoc.longtitude + "");
		params.addQueryStringParameter("count", "15");
		params.addQueryStringParameter("since_id", "0");
		http.send(HttpRequest.HttpMethod.GET, "http://www.shop.example/surroundingforwap/getsurroundingbusinessinfoes.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LatLng currentLatLng = new LatLng(appContext.cityLoc.latitude, appContext.cityLoc.longtitude);//位置
						// Inflates a fresh view so the label set below is drawn into a new
						// descriptor and does not reuse the one from initData.
						overlay = View.inflate(StoreMapActivity.this, R.layout.layout_map_pop, null);
						((Button)overlay.findViewById(R.id.tv_num)).setText("201家");
						overlayDescriptor = BitmapDescriptorFactory.fromView(overlay);
						
					    OverlayOptions markerOptions = new MarkerOptions().position(currentLatLng).icon(overlayDescriptor)
					    		.draggable(false);
					    // addOverlay returns the general overlay type, which is cast to Marker
					    // because MarkerOptions were passed in.
					    Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
					    
					    marker.setPerspective(false);
					    Bundle bundle = new Bundle();
					    // This "id" of 1 is the value onMarkerClick checks before zooming.
					    bundle.putInt("id", 1);
					    marker.setExtraInfo(bundle);
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
	}

	private void initData() {
		// Must be set before any read of cityLoc, both in this method and later in requestData and
		// locate.
		appContext = AppContext.instance;
		//地图类型
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setOnMapLoadedCallback(onMapLoadedCallback);
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
		// The reference point and the current position both start at the same city location.
		originalLatLng = new LatLng(
				appContext.cityLoc.latitude, appContext.cityLoc.longtitude);
		currentLL = new LatLng(
				appContext.cityLoc.latitude, appContext.cityLoc.longtitude);
		//定位数据
		myLocationData = new MyLocationData.Builder() 
		  .latitude(appContext.cityLoc.latitude) 
		  .longitude(appContext.cityLoc.longtitude) 
		  .build();
		//最大级别
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		// If the maximum zoom were 21, the map would open at level 16 centred on currentLL.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(currentLL , maxZoomLevel - 5));
		//开启定位
		mBaiduMap.setMyLocationEnabled(true);
		//不显示放大缩小控件
		mMapView.showZoomControls(false);
		//不显示比例尺控件
		mMapView.showScaleControl(false);
		//设置覆盖物监听器
		mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
		
					
		//自定义覆盖物视图
		overlay = View.inflate(this, R.layout.layout_map_pop, null);
		overlayDescriptor = BitmapDescriptorFactory.fromView(overlay);
	}

	private void initView() {
		rl_classification = (RelativeLayout) findViewById(R.id.rl_classification);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		btn_locate = (Button) findViewById(R.id.btn_locate);
		btn_zoom_in = (Button) findViewById(R.id.btn_zoom_in);
		btn_zoom_out = (Button) findViewById(R.id.btn_zoom_out);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		
	}

	private void initListener() {
		rl_classification.setOnClickListener(this);
		btn_locate.setOnClickListener(this);
		btn_zoom_in.setOnClickListener(this);
		btn_zoom_out.setOnClickListener(this);
		rl_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zoom_in:
			zoomIn();
			break;
		case R.id.btn_zoom_out:
			zoomOut();
			break;
		case R.id.btn_locate://定位
			locate();
			break;
		case R.id.rl_classification:
			ToastUtil.show("分类");
			break;
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}

	}

	private void zoomOut() {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
	}

	private void zoomIn() {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
		
	}
	
	/**
	 * 计算地图屏幕宽度对应的距离
	 */
	private double calculateScreenWidthDistance(MapStatus mapStatus){
		//求出全部地图的地理范围
		LatLngBounds latLngBounds = mapStatus.bound;
		LatLng northeast = latLngBounds.northeast;
		LatLng southwest = latLngBounds.southwest;
		// Draws a horizontal line at the mid-latitude of the visible bounds from the west edge to
		// the east edge; the distance along it is returned in metres.
		double centerLatitude = (northeast.latitude + southwest.latitude) / 2;
		
		LatLng centerRight = new LatLng(centerLatitude, northeast.longitude);
		LatLng centerLeft = new LatLng(centerLatitude, southwest.longitude);
		
		return DistanceUtil.getDistance(centerLeft, centerRight);
		
	}
	
	/**
	 * Reads cityLoc again on every press, so it follows any update to AppContext; only the centre
	 * is animated and the zoom is kept.
	 */
	private void locate() {
		currentLL = new LatLng(
				appContext.cityLoc.latitude, appContext.cityLoc.longtitude);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLL));
	}
	
	/**
	 * Receives broadcasts with the "LANVIMEX.LOCATION" action while the activity is alive;
	 * onReceive does nothing with them.
	 */
	private class LocationBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context mContext, Intent intent) {
			
		}
		
	}
	
	private void initBroadCast() {
		IntentFilter filter = new IntentFilter(
				"LANVIMEX.LOCATION");
		this.locationBroadcast = new LocationBroadcast();
		this.registerReceiver(locationBroadcast, filter);
	}

	/**
	 * Every field is a string taken with optString, so a missing key yields an empty string rather
	 * than an exception.
	 */
	private class Around {
		public String businesstypesname;
		public String commentCount;
		public String distance;
		public String id;
		public String imageUrl;
		public String name;
		public String remark;
		public String score;
	}
	
	/**
	 * Expects an object whose "result" array holds, in its first element, a
	 * "bussinessinfoSummaries" array, and reads only that first element. The list is created
	 * before parsing starts, so it is never null. Missing summaries give an empty list, and a
	 * parse error returns whatever entries were added before the failure.
	 */
	public List<Around> getData(String res) {
		List<Around> aroundList = null;
		int array_size = 0;
		try {
			aroundList = new ArrayList<Around>();
			JSONObject jsonObject = new JSONObject(res);
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			
			JSONObject resultObject = jsonArray.getJSONObject(0);
			
			JSONArray summaryArray = getJSONArray(resultObject,"bussinessinfoSummaries");
			if (summaryArray != null) {
				array_size = summaryArray.length();
			} else {
				array_size = 0;
			}
				
			for (int index = 0; index < array_size; index++) {
				JSONObject summaryObject = summaryArray.getJSONObject(index);
				Around around = new Around();
				around.businesstypesname = summaryObject.optString("businesstypesname");
				around.commentCount = summaryObject.optString("commentCount");
				around.distance = summaryObject.optString("distance");
				around.id = summaryObject.optString("id");
				around.imageUrl = summaryObject.optString("imageUrl");
				around.name = summaryObject.optString("name");
				around.remark = summaryObject.optString("remark");
				around.score = summaryObject.optString("score");
				
				aroundList.add(around);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return aroundList;
	}
	
	/**
	 * 得到json对象的数组
	 */
	public static JSONArray getJSONArray(JSONObject jo, String key) {
		// Returns null when the key is empty or when the object has no array under it; the second
		// case is logged and not thrown.
		JSONArray ja = null;
		if (!TextUtils.isEmpty(key)) {
			try {
				ja = jo.getJSONArray(key);
			} catch (JSONException e) {
				Logger.i("json数据没有该字段：" + key);
			}
		}
		return ja;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView must be told about each activity lifecycle step, here and in onResume and
		// onPause.
		mMapView.onDestroy();
		
		// Guards against unregistering when initBroadCast never ran.
		if(locationBroadcast != null){
			unregisterReceiver(locationBroadcast);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时必须调用mMapView. onResume ()
		mMapView.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时必须调用mMapView. onPause ()
		mMapView.onPause();
		StatService.onPause(this);
	}

}
