/*
 * Builds a list of candidate routes from the user's city to a store for one travel mode, and opens
 * a detail screen for the route the user picks. onCreateView wires the views, reads the mode and
 * store name from the arguments, and builds start and end nodes from the application's city
 * coordinates and the host RouteActivity's store coordinates. It then attaches the adapter and
 * fires one RoutePlanSearch request. The search answers through onGetRoutePlanResultListener,
 * whose callbacks hide the spinner and either show an error prompt or turn each returned route
 * line into a Route appended to routeList. Tapping a row packs that Route and the store
 * coordinates into an Intent for RouteDetailActivity.
 */
package com.lanvimex.yuexianghui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mapapi.model.LatLng;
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
import com.lanvimex.yuexianghui.adapter.MapRouteListAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.Route;
import com.lanvimex.yuexianghui.ui.RouteActivity;
import com.lanvimex.yuexianghui.ui.RouteDetailActivity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 路线列表fragment，根据type发起驾车、公交或步行路径规划并显示结果
 */
public class RouteFragment extends Fragment {
	private View view;
	/**
	 * Created in initData, given its result listener in setListener and destroyed in
	 * onDestroyView, so it lives exactly as long as this fragment's view.
	 */
	public RoutePlanSearch mSearch; // 搜索模块
	private PlanNode endNode;
	private PlanNode startNode;
	private MapRouteListAdapter mapRouteListAdapter;
	private List<Route> routeList = new ArrayList<Route>(); // 路线结果列表，供MapRouteListAdapter显示
	private ListView mListView;
	/**
	 * These are the values of the "type" argument and of Route.vehicleType: requestData switches
	 * on them, and each result callback stamps its own value on every Route it builds.
	 */
	private static final int DRIVE = 0;
	private static final int BUS = 1;
	private static final int WALK = 2;
	private RouteLine route;
	private int type;
	private String storeName; // 商家名
	private AppContext appContext;
	private LinearLayout ll_result; // 错误提示
	private TextView tv_result; // 错误的文字提示
	private ImageView img_result; // 错误的图片提示
	private RelativeLayout rl_progressBar; // 转圈
	private RouteActivity mapRouteActivity; // 所依附的父activity

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_map_route, container, false);
		// initView must run first because initData reads appContext and mapRouteActivity, which
		// initView sets. setListener needs the mSearch created in initData, and bindData precedes
		// requestData so the adapter exists before any callback calls notifyDataSetChanged.
		initView();
		initData();
		setListener();
		bindData();
		requestData();
		return view;
	}

	private void initData() {
		Bundle bundle = getArguments();
		// type selects the search in requestData; a value other than 0, 1 or 2 falls to the
		// default branch and no request is sent, so the spinner is never hidden.
		type = bundle.getInt("type");
		storeName = bundle.getString("storeName");
		// 从activity中拿到商家的经纬度
		LatLng cityLoc = new LatLng(appContext.cityLoc.latitude, appContext.cityLoc.longtitude); // 用户所在城市坐标
		LatLng storeLoc = new LatLng(mapRouteActivity.storeLatitude, mapRouteActivity.storeLongitude);
		// 设置起终点
		startNode = PlanNode.withLocation(cityLoc);
		endNode = PlanNode.withLocation(storeLoc);
		mSearch = RoutePlanSearch.newInstance(); // 初始化搜索
		// routeList is a field that outlives the view, so clearing it here stops a recreated view
		// from appending a second copy of the results.
		routeList.clear(); // 清空列表
	}

	private void initView() {
		appContext = AppContext.instance;// 获取application
		mapRouteActivity = (RouteActivity) getActivity(); // routeActivity本身，充当数据来源
		mListView = (ListView) view.findViewById(R.id.lv_route);
		ll_result = (LinearLayout) view.findViewById(R.id.ll_result);
		tv_result = (TextView) view.findViewById(R.id.tv_result);
		img_result = (ImageView) view.findViewById(R.id.img_result);
		rl_progressBar = (RelativeLayout) view.findViewById(R.id.rl_progressBar);
	}

	private void setListener() {
		// 先注册监听，请求数据后在监听器中绑定数据
		mSearch.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
		mListView.setOnItemClickListener(onItemClickListener);
	}

	private void bindData() {
		mapRouteListAdapter = new MapRouteListAdapter(getActivity(), routeList);
		mListView.setAdapter(mapRouteListAdapter);
	}

	private void requestData() {

		// Only the transit request also names a city, taken from appContext.cityLoc.cityName;
		// driving and walking use just the two nodes.
		switch (type) {
		case DRIVE:
			// 设置起终点并发起驾车请求
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(startNode).to(endNode));
			break;
		case BUS:
			// 设置起终点并发起公交请求
			mSearch.transitSearch((new TransitRoutePlanOption()).from(startNode).city(appContext.cityLoc.cityName)
					.to(endNode));
			break;
		case WALK:
			// 设置起终点并发起步行请求
			mSearch.walkingSearch((new WalkingRoutePlanOption()).from(startNode).to(endNode));
			break;
		default:
			break;
		}

	}

	/**
	 * 事件监听器
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes routeList directly, which lines up with the rows because the
			// adapter was built on this same list.
			Intent intent = new Intent(getActivity(), RouteDetailActivity.class);
			// 把商家的经纬度存入data intent,传递给下一个activity
			intent.putExtra("storeLatitude", mapRouteActivity.storeLatitude);
			intent.putExtra("storeLongitude", mapRouteActivity.storeLongitude);
			intent.putExtra("vehicleType", routeList.get(position).vehicleType);
			intent.putExtra("routeIndex", routeList.get(position).routeIndex);
			intent.putExtra("distance", routeList.get(position).distance);
			intent.putExtra("duration", routeList.get(position).duration);
			intent.putExtra("routeName", routeList.get(position).routeName);
			intent.putExtra("storeName", storeName);
			Bundle bundle = new Bundle();
			// steps holds the ArrayList built in the result callbacks, which is Serializable, so
			// the cast lets it travel in the Bundle.
			bundle.putSerializable("steps", (Serializable) routeList.get(position).steps);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	/**
	 * 接收路径规划请求的监听器
	 */
	private OnGetRoutePlanResultListener onGetRoutePlanResultListener = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			// Each callback hides the spinner first, whether the search succeeded or not.
			rl_progressBar.setVisibility(View.GONE);
			// A null result or any error shows the prompt image with a walking-specific message
			// and leaves the list untouched.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) { // 说明没有拿到数据
				ll_result.setVisibility(View.VISIBLE); // 把提示框置为可见
				rl_progressBar.setVisibility(View.GONE);
				img_result.setBackgroundResource(R.drawable.result_coupon);
				tv_result.setText("暂无步行路径...");
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有歧义
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				mListView.setVisibility(View.VISIBLE);
				List<WalkingRouteLine> routeLines = result.getRouteLines(); // 这个rouLines就是所有可能的路径,分为routeList的item
				// Each route line becomes one Route: routeIndex keeps its position in the SDK's
				// list and routeName numbers it from 1, so the third line is named 路线3.
				for (int i = 0; i < routeLines.size(); i++) {
					Route route = new Route();
					// 所有路径中的第i条
					WalkingRouteLine walkingRouteLine = routeLines.get(i);
					List<WalkingRouteLine.WalkingStep> allStep = walkingRouteLine.getAllStep();
					List<String> steps = new ArrayList<String>();
					for (int j = 0; j < allStep.size(); j++) {
						WalkingRouteLine.WalkingStep walkingStep = allStep.get(j);
						// Each step gets its 1-based number as a prefix, so the first reads "1."
						// followed by its instruction text.
						steps.add(j + 1 + "." + walkingStep.getInstructions());
					}
					route.distance = convertDistance(walkingRouteLine.getDistance());
					route.duration = convertDuration(walkingRouteLine.getDuration());
					route.routeName = "路线" + (i + 1);
					route.vehicleType = WALK;
					route.routeIndex = i;
					route.steps = steps;
					routeList.add(route);
				}
				// The prompt is hidden again in case an earlier failure had shown it, and the
				// adapter is then told that routeList grew.
				ll_result.setVisibility(View.GONE);
				mapRouteListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
			rl_progressBar.setVisibility(View.GONE);
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) { // 说明没有拿到数据
				ll_result.setVisibility(View.VISIBLE); // 把提示框置为可见
				rl_progressBar.setVisibility(View.GONE);
				img_result.setBackgroundResource(R.drawable.result_coupon);
				tv_result.setText("暂无公交路线...");
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有歧义
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				mListView.setVisibility(View.VISIBLE);
				List<TransitRouteLine> transitRouteLines = result.getRouteLines(); // 这个rouLines就是所有可能的路径
				for (int i = 0; i < transitRouteLines.size(); i++) {
					TransitRouteLine transitRouteLine = transitRouteLines.get(i);
					Route route = new Route();
					String busLine = "";
					// Cleared at the first 乘坐 step so that later rides cannot overwrite busLine.
					boolean isFirstRide = true; // 标志乘坐的哪趟车，以第一次上车为准
					int stepMeters = 0;
					List<TransitRouteLine.TransitStep> allStep = transitRouteLine.getAllStep();
					List<String> steps = new ArrayList<String>();
					for (int j = 0; j < allStep.size(); j++) {
						TransitRouteLine.TransitStep transitStep = allStep.get(j);
						String instructions = transitStep.getInstructions();
						steps.add(j + 1 + "." + instructions);
						// 计算步行距离
						if (instructions.startsWith("步行")) {
							int piece = 0;
							try {
								String substring = instructions.substring(2, instructions.indexOf("米"));
								piece = Integer.parseInt(substring);
							} catch (Exception e) {
								piece = 0;
							}
							stepMeters += piece;
						}
						// 获取公交路线
						if (instructions.startsWith("乘坐") && isFirstRide) {
							if (instructions.contains("路")) {
								busLine = instructions.substring(2, instructions.indexOf("路") + 1);
							} else if (instructions.contains("线")) {
								busLine = instructions.substring(2, instructions.indexOf("线") + 1);
							}
							isFirstRide = false;
						}

					}
					route.distance = convertDistance(transitRouteLine.getDistance());
					route.duration = convertDuration(transitRouteLine.getDuration());
					route.vehicleType = BUS;
					route.routeIndex = i;
					// Transit rows are named by their first bus line rather than by number, and a
					// route with no 乘坐 step gets an empty name.
					route.routeName = busLine;
					// stepmeters is set only for transit routes; walks of 350 and 200 metres give
					// 步行550米.
					route.stepmeters = "步行" + stepMeters + "米";
					route.steps = steps;
					routeList.add(route);
				}
				ll_result.setVisibility(View.GONE);
				mapRouteListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			rl_progressBar.setVisibility(View.GONE);
			// Same failure handling as the walking callback, with a driving-specific message.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) { // 说明没有拿到数据
				ll_result.setVisibility(View.VISIBLE); // 把提示框置为可见
				rl_progressBar.setVisibility(View.GONE);
				img_result.setBackgroundResource(R.drawable.result_coupon);
				tv_result.setText("暂无驾车路径...");
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有歧义
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				mListView.setVisibility(View.VISIBLE);
				List<DrivingRouteLine> routeLines = result.getRouteLines(); // 这个rouLines就是所有可能的路径,分为routeList的item
				for (int i = 0; i < routeLines.size(); i++) {
					Route route = new Route();
					// 所有路径中的第i条
					DrivingRouteLine drivingRouteLine = routeLines.get(i);
					List<DrivingRouteLine.DrivingStep> allStep = drivingRouteLine.getAllStep();
					List<String> steps = new ArrayList<String>();
					for (int j = 0; j < allStep.size(); j++) {
						DrivingRouteLine.DrivingStep drivingStep = allStep.get(j);
						steps.add(j + 1 + "." + drivingStep.getInstructions());
					}
					route.distance = convertDistance(drivingRouteLine.getDistance());
					route.duration = convertDuration(drivingRouteLine.getDuration());
					// Driving rows are numbered like walking ones, 路线1 onward, in the SDK's order.
					route.routeName = "路线" + (i + 1);
					route.vehicleType = DRIVE;
					route.routeIndex = i;
					route.steps = steps;
					routeList.add(route);
				}
				ll_result.setVisibility(View.GONE);
				mapRouteListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 把路线时长由int型秒数计算出带单位的string型
	 */
	private String convertDuration(int duration) {
		String unit = "";
		String futrueDuration = "";
		// Under a minute, the seconds print as they are; under an hour, they become whole minutes
		// with the remainder dropped, so 125 gives 2分钟.
		if (duration < 60) {
			unit = "秒";
			futrueDuration = duration + "";
		} else if (duration >= 60 && duration < 3600) {
			unit = "分钟";
			futrueDuration = duration / 60 + "";
		} else if (duration >= 3600 && duration < 60 * 60 * 24) {
			int hours = (duration / 60 / 60);
			int remainingSeconds = (duration - hours * 60 * 60);
			String convertDuration = convertDuration(remainingSeconds); // 递归
			futrueDuration = hours + "小时" + convertDuration;
		}

		return futrueDuration + unit;

	}

	/**
	 * 计算距离单位由int型计算出string型
	 */
	private String convertDistance(int meters) {
		String unit = "";
		String result = "";
		// Below 1000 the metre count is printed with 米; from 1000 up it is turned into kilometres
		// with at most two decimals, so 1234 gives 1.23公里.
		if (meters < 1 * 1000) {
			unit = "米";
			result = meters + "";
		} else if (meters >= 1 * 1000) {
			unit = "公里";
			double km = (double) meters / 1000;
			DecimalFormat df = new DecimalFormat(".##");
			result = df.format(km);
		}
		return result + unit;
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The search object is created per view in initData, so it is released together with the
		// view.
		mSearch.destroy();
	}

}
