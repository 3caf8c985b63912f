/*
 * Shows a paged list of stores for the current city, fetched by POST with category, sub-category,
 * district and sort filters, plus a location line and links to city selection, search, map and
 * store details. onCreateView finds the views, builds the AutoSpinner filter bar and sends the
 * first refresh. Each filter pick stores its four ids in fields and refreshes. refreshData asks
 * for page 1 and onLoadData for page pageNum, each through a StoreRequestCallBack whose mark tells
 * setData whether to replace or append to data, the list the adapter shows. switchRequestResult
 * swaps the loading, retry, list and no-data views, and a receiver kept between onCreateView and
 * onDestroy updates the address line on each location broadcast.
 */
package com.lanvimex.yuexianghui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.adapter.BusinessAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.AroundStore;
import com.lanvimex.yuexianghui.domain.CategorySubTags;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.listener.SpinnerInterface;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.ui.SearchActivity;
import com.lanvimex.yuexianghui.ui.SelectCityActivity;
import com.lanvimex.yuexianghui.ui.StoreDetailsActivity;
import com.lanvimex.yuexianghui.ui.StoreMapActivity;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.LocationUtil;
import com.lanvimex.yuexianghui.utils.Logger;
import com.lanvimex.yuexianghui.view.AutoListView;
import com.lanvimex.yuexianghui.view.AutoSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 首页 - 商家页面
 */
public class BusinessFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener{

	private Intent intent;
	private View view;

	private AutoListView mListView;
	/**
	 * Backing list handed to BusinessAdapter in bindData; setData clears and refills this same
	 * instance, so the adapter never needs a new list.
	 */
	private List<Store> data;
	private StoreRequestCallBack storeRequestCallBack;
	private BusinessAdapter businessAdapter;
	public ListView lv_spinner;
	public LinearLayout ll_classification;
	private RelativeLayout rl_all_classify, rl_all_city, rl_sort,rl_take_back;
	/**
	 * Filter bar tabs in the order classify, district, sort, take-back, and the order AutoSpinner
	 * receives them; the text and icon lists below hold only the first three.
	 */
	private List<RelativeLayout> spinnerList;
	private List<TextView> spinnerTextViewList;
	private List<ImageView> spinnerImageViewList;
	private TextView tv_all_classify, tv_all_city,
			tv_city, tv_sort, tv_result,tv_address;

	private List<String> spinnerDataList;

	private ImageView iv_all_classify_icon, iv_all_city_icon, 
			iv_sort_icon, img_result,iv_locate_icon;


	private ListView lv_spinner_sub;

	public AutoSpinner autoSpinner;

	private RelativeLayout rl_city, rl_search,rl_result,rl_locate;
	/**
	 * Set from the list's page size in initData.
	 */
	private int count;

	private LocationBroadcast locationBroadcast;

	/**
	 * 是否是第首次加载数据
	 */
	private boolean isFirstLoad = true;

	private RelativeLayout rl_progressBar;

	private ImageButton iv_locate;

	private LinearLayout ll_no_data;

	private RelativeLayout layout_loading;

	/**
	 * 动态改变的分类id
	 */
	private String classifyPos;

	/**
	 * 动态改变的区域id
	 */
	private String cityPos;

	/**
	 * 动态改变的排序id
	 */
	private String sortPos;

	private List<String> sortList = new ArrayList<String>();

	private Map<String, String> keysMap = new HashMap<String, String>();

	/**
	 * Marks given to StoreRequestCallBack. setData switches on the literals 1 and 2 because a
	 * non-final field cannot be a case label, so these two values must stay 1 and 2.
	 */
	private int REFRESH = 1;

	private int LOAD = 2;

	/**
	 * Page last asked for: onLoad raises it before the request, a failed load lowers it again, and
	 * a successful refresh resets it to 1.
	 */
	private int pageNum = 1;

	private Context mContext;

	/**
	 * 城市的id
	 */
	private int cityId;
	private AppContext appContext;

	/**
	 * Sub-category filter id, set together with the other three filter ids by SpinnerInterfaceImp;
	 * before the first pick all four are null and are put into the request map as null.
	 */
	private String classifyPosSbu;

	private List<CategorySubTags> categorySubTagsList;

	private List<ListView> listViewList;
	
	
	
	
	/**
	 * Order matters: initView fills the view fields and appContext that initData, bindData and
	 * initListener read, and initData must run before bindData because it creates data.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		mContext = getActivity();
		view = inflater.inflate(R.layout.fragment_business, container, false);
		initView();
		initData();
		bindData();
		initListener();
		initBroadcast();
		locate();
		return view;
	}

	
	/**
	 * Reads the city again on each resume, since SelectCityActivity is started from here; only a
	 * changed id resets the district filter text through autoSpinner, and the stored id is then
	 * updated so the next resume compares against it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		tv_city.setText(AppContext.instance.currentCity.cityName);
		
		if (AppContext.instance.currentCity.cityId != cityId) {
			autoSpinner.changeCity(AppContext.instance.currentCity.cityName);
			cityId = AppContext.instance.currentCity.cityId;
		}
	}
	
	/**
	 * The list gets both item clicks and the pull-to-refresh and load-more hooks; the other views
	 * are handled by onClick.
	 */
	private void initListener() {
		rl_city.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnLoadListener(new BusinessOnLoadListener());
		mListView.setOnRefreshListener(new BusinessOnRefreshListener());
		rl_search.setOnClickListener(this);
		iv_locate.setOnClickListener(this);
		rl_result.setOnClickListener(this);
		rl_locate.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		autoSpinner.onPause();
	}
	
	

	/**
	 * Builds the lists AutoSpinner needs from the views found in initView, then sends the first
	 * refresh and records the city id that onResume compares against.
	 */
	private void initData() {
		spinnerList = new ArrayList<RelativeLayout>();
		spinnerList.add(rl_all_classify);
		spinnerList.add(rl_all_city);
		spinnerList.add(rl_sort);
		spinnerList.add(rl_take_back);
		
		
		listViewList = new ArrayList<ListView>();
		listViewList.add(lv_spinner);
		listViewList.add(lv_spinner_sub);
		

		spinnerTextViewList = new ArrayList<TextView>();
		spinnerImageViewList = new ArrayList<ImageView>();

		
		spinnerTextViewList.add(tv_all_classify);
		spinnerTextViewList.add(tv_all_city);
		spinnerTextViewList.add(tv_sort);
		
		

		
		spinnerImageViewList.add(iv_all_classify_icon);
		spinnerImageViewList.add(iv_all_city_icon);
		spinnerImageViewList.add(iv_sort_icon);
		
		
		
		autoSpinner = new AutoSpinner(mContext, spinnerList,
				ll_classification, listViewList, spinnerTextViewList, spinnerImageViewList);
		autoSpinner.setSpinnerInterface(new SpinnerInterfaceImp());
		
		data = new ArrayList<Store>();
		// Copies the list's page size into count.
		count = mListView.pageSize;
		refreshData();
		
		cityId = appContext.currentCity.cityId;
	}

	private void bindData() {
		businessAdapter = new BusinessAdapter(mContext, data);
		mListView.setAdapter(businessAdapter);
	}

	/**
	 * Finds every view in the inflated layout; appContext is set here so that initData can read
	 * the current city.
	 */
	private void initView() {
		appContext = AppContext.instance;
		mListView = (AutoListView) view.findViewById(R.id.listView);
		lv_spinner = (ListView) view.findViewById(R.id.lv_spinner);
		ll_classification = (LinearLayout)view.findViewById(R.id.ll_classification);
		rl_all_classify = (RelativeLayout) view.findViewById(R.id.rl_all_classify);
		rl_take_back = (RelativeLayout)view.findViewById(R.id.rl_take_back);
		rl_all_city = (RelativeLayout) view.findViewById(R.id.rl_all_city);
		rl_sort = (RelativeLayout) view.findViewById(R.id.rl_sort);

		tv_all_classify = (TextView) view.findViewById(R.id.tv_all_classify);
		iv_all_classify_icon = (ImageView) view.findViewById(R.id.iv_all_classify_icon);
		tv_all_city = (TextView) view.findViewById(R.id.tv_all_city);
		iv_all_city_icon = (ImageView) view.findViewById(R.id.iv_all_city_icon);
		tv_sort = (TextView) view.findViewById(R.id.tv_sort);
		iv_sort_icon = (ImageView) view.findViewById(R.id.iv_sort_icon);
		lv_spinner_sub = (ListView)view.findViewById(R.id.lv_spinner_sub);
		rl_city = (RelativeLayout) view.findViewById(R.id.rl_city);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		iv_locate = (ImageButton) view.findViewById(R.id.iv_locate);
		img_result = (ImageView) view.findViewById(R.id.img_result);
		rl_result = (RelativeLayout) view.findViewById(R.id.rl_result);
		tv_result = (TextView) view.findViewById(R.id.tv_result);
		rl_locate = (RelativeLayout) view.findViewById(R.id.rl_locate);
		iv_locate_icon = (ImageView) view.findViewById(R.id.iv_locate_icon);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		layout_loading = (RelativeLayout)view.findViewById(R.id.layout_loading);
		rl_progressBar = (RelativeLayout)view.findViewById(R.id.rl_progressBar);
		ll_no_data = (LinearLayout)view.findViewById(R.id.ll_no_data);
	}

	/**
	 * Every branch but the last two opens another screen through the shared intent field.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.rl_city:
			intent = new Intent(mContext, SelectCityActivity.class);
			startActivity(intent);
			break;
		
		case R.id.rl_search:
			intent = new Intent(mContext, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_locate:
			intent = new Intent(mContext, StoreMapActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_locate:
			//重新定位
			reLocate();
			
			break;
		// Retry after a failure: shows the loading view again and asks for page 1.
		case R.id.rl_result:
			switchRequestResult(true, false, false);
			refreshData();
			break;
		}
	}
	
	
	/**
	 * Shows the last known address right away, before the new location result arrives through
	 * LocationBroadcast.
	 */
	private void locate() {
		if(appContext.cityLoc != null  && appContext.cityLoc.address != null){
			tv_address.setText(appContext.cityLoc.address);
		}
		LocationUtil.requestLocation();
	}
	
	/**
	 * Does nothing when the fragment is detached; with no network it only shows a toast.
	 */
	private void reLocate(){
		MainActivity mainActivity = (MainActivity) getActivity();
		if(mainActivity != null ){
			if(CommonUtils.isNetworkConnected(mainActivity)){
				int requestLocation = LocationUtil.requestLocation();
				// On 1 the location service is started and asked once more; on 6 the method
				// returns before the address text and spinner change, so the icon does not keep
				// turning.
				if(requestLocation == 1){
					Log.e("", "服务没有启动");
					LocationUtil.startLocation();
					//重新定位
					LocationUtil.requestLocation();
					
				}else if(requestLocation == 6){
					Log.e("", "请求间隔过短");
					return;
				}
				
				tv_address.setText("正在定位...");
				// Spins the locate icon about its own center, one turn per second, with no end;
				// LocationBroadcast clears it when a result comes in.
				RotateAnimation ra=new RotateAnimation( 0, 360,Animation.RELATIVE_TO_SELF, 0.5F,Animation.RELATIVE_TO_SELF, 0.5F);
		        ra.setDuration(1000);
		        ra.setRepeatCount(Animation.INFINITE);
		        LinearInterpolator interpolator =new LinearInterpolator(); 
		        ra.setInterpolator(interpolator); 
		        iv_locate_icon.startAnimation(ra);
				
			}else{
				Toast.makeText(mainActivity, "网络不给力，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	

	/**
	 * Only rows of the store list open details; other adapter views fall through.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()){
		case R.id.listView:
			intent = new Intent(mContext,StoreDetailsActivity.class);
			// The row position is shifted by one, so row 1 opens data.get(0).
			String shopId = data.get(position-1).shopId;
			String shopName = data.get(position-1).name;
			intent.putExtra("shopId", shopId);
			intent.putExtra("shopName", shopName);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Raises pageNum before asking, so after pages 1 and 2 the next request is for page 3; if it
	 * fails, onFailure puts pageNum back to 2 and the next load asks for 3 again.
	 */
	public class BusinessOnLoadListener implements AutoListView.OnLoadListener {

		@Override
		public void onLoad() {
			pageNum++;
			onLoadData();
		}
	}

	public class BusinessOnRefreshListener implements AutoListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			refreshData();
		}
	}

	/**
	 * Keys stores by shopId, so for a repeated id the last entry wins; the result follows the
	 * HashMap key order, not the input order.
	 */
	public List<Store> removeDuplicate(List<Store> data) {
		List<Store> realDataList = new ArrayList<>();
		Map<String, Store> map = new HashMap<>();
		for (int i = 0; i < data.size(); i++) {
			map.put(data.get(i).shopId, data.get(i));
		}

		Set<String> keys = map.keySet();
		for (String key : keys) {
			realDataList.add(map.get(key));
		}

		return realDataList;
	}

	/**
	 * Same request as refreshData except pageIndex comes from pageNum and the callback is marked
	 * LOAD, so setData appends the page.
	 */
	public void onLoadData() {
		// 请求网络数据
		storeRequestCallBack = new StoreRequestCallBack(LOAD);
		String url = "http://www.shops.example/app-api/api/shop/list";
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("city", AppContext.instance.currentCity.cityName);
		// Reads cityLoc directly, unlike locate, which checks it for null first.
		parameters.put("currentLatitude", AppContext.instance.cityLoc.latitude + "");
		parameters.put("currentLongitude", AppContext.instance.cityLoc.longtitude + "");
		parameters.put("pageIndex", pageNum + "");
		parameters.put("shopCategoryTagId", classifyPos);
		parameters.put("shopCategorySubTagId", classifyPosSbu);
		parameters.put("districtId", cityPos);
		parameters.put("sortTypeId", sortPos);

		NetUtils.getInstance().httpPost(url, parameters,
				storeRequestCallBack);
	}

	/**
	 * Paired with the unregister in onDestroy; registered on the activity, so getActivity must not
	 * be null here.
	 */
	private void initBroadcast() {
		IntentFilter filter = new IntentFilter("LANVIMEX.LOCATION");
		locationBroadcast = new LocationBroadcast();
		getActivity().registerReceiver(locationBroadcast,filter);
	}

	/**
	 * On either outcome stops the spin started in reLocate and keeps the icon shown; on success
	 * the address is read from AppContext, not from the intent.
	 */
	private class LocationBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
			if(isSuccess){
				tv_address.setText(AppContext.instance.cityLoc.address);
				iv_locate_icon.clearAnimation();
			}else{
				tv_address.setText("定位失败，请重试");
				iv_locate_icon.clearAnimation();
			}
			iv_locate_icon.setVisibility(View.VISIBLE);
				
		}

	}

	/**
	 * Always asks for page 1 with the current filters; the callback's REFRESH mark makes setData
	 * replace data and reset pageNum.
	 */
	public void refreshData() {
		// 请求网络数据
		storeRequestCallBack = new StoreRequestCallBack(REFRESH);
		String url = "http://www.shops.example/app-api/api/shop/list";
		Map<String, String> parameters = new HashMap<String, String>();
		
		parameters.put("city", AppContext.instance.currentCity.cityName);
		parameters.put("currentLatitude", AppContext.instance.cityLoc.latitude + "");
		parameters.put("currentLongitude", AppContext.instance.cityLoc.longtitude + "");
		parameters.put("pageIndex", "1");
		parameters.put("shopCategoryTagId", classifyPos);
		parameters.put("shopCategorySubTagId", classifyPosSbu);
		parameters.put("districtId", cityPos);
		parameters.put("sortTypeId", sortPos);

		NetUtils.getInstance().httpPost(url, parameters,
				storeRequestCallBack);
	}

	/**
	 * 切换请求结果
	 * @param isLoading 正在加载数据
	 * @param isFailed 加载失败
	 * @param isEmpty 没有数据
	 */
	private void switchRequestResult(boolean isLoading, boolean isFailed, boolean isEmpty) {
		// Only these four flag combinations change anything; any other mix, such as two flags
		// true, leaves every view as it was.
		if (isLoading && !isFailed && !isEmpty) {// 正在加载数据
			layout_loading.setVisibility(View.VISIBLE);
			rl_progressBar.setVisibility(View.VISIBLE);
			rl_result.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			ll_no_data.setVisibility(View.GONE);
		} else if (!isLoading && isFailed && !isEmpty) {// 加载数据失败
			layout_loading.setVisibility(View.VISIBLE);
			rl_progressBar.setVisibility(View.GONE);
			rl_result.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			ll_no_data.setVisibility(View.GONE);
		} else if (!isLoading && !isFailed && !isEmpty) {// 数据请求成功
			// The success branch leaves rl_progressBar and rl_result untouched; they are hidden
			// along with their parent layout_loading.
			layout_loading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			ll_no_data.setVisibility(View.GONE);
		} else if (!isLoading && !isFailed && isEmpty) {// 没有数据
			layout_loading.setVisibility(View.GONE);
			ll_no_data.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns one list response into view changes; a new instance is made for each request, carrying
	 * whether it was a refresh or a load.
	 */
	class StoreRequestCallBack extends RequestCallBack<String> {

		private int mark;

		public StoreRequestCallBack(int mark) {
			this.mark = mark;
		}

		@Override
		public void onFailure(HttpException httpException, String msg) {
			// Any HTTP failure, whether on refresh or on load, swaps the list for the retry view.
			// The header or footer is closed, and a failed load gives back its page number.
			switchRequestResult(false, true, false);
			if (mark == LOAD) {
				pageNum--;
				mListView.onLoadComplete();
			} else {
				mListView.onRefreshComplete();
			}
		}

		/**
		 * Puts the list view state up before parsing, so an empty refresh is then switched to the
		 * no-data view inside setData.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Logger.i(responseInfo.result);
			switchRequestResult(false, false, false);
			setData(responseInfo);
		}

		/**
		 * Parses the body with Gson into AroundStore and either shows the empty view or merges the
		 * stores into data.
		 */
		private void setData(ResponseInfo<String> responseInfo) {
			mListView.setVisibility(View.VISIBLE);
			// 解析json数据
			Gson gsonAroundStoreRefresh = new Gson();
			AroundStore aroundStore = gsonAroundStoreRefresh.fromJson(responseInfo.result,
					AroundStore.class);
			// A null data counts as an empty page.
			if (aroundStore.data == null) {
				aroundStore.data = new ArrayList<Store>();
			}
			// An empty answer to a refresh switches to the no-data view, whatever page was loaded
			// before. A later page that comes back empty goes to the else branch and appends nothing.
			if((aroundStore.data == null && mark == REFRESH ) || (aroundStore.data.size() <=0 && mark == REFRESH)){
				switchRequestResult(false, false, true);
			}else{
				isFirstLoad = false;
				switch (mark) {
				case 1:
					// A successful refresh returns paging to the first page, matching the
					// pageIndex of 1 it was sent with.
					pageNum = 1;
					data.clear();
					// Gives the list the number of stores on this page before they are added to
					// data.
					mListView.setResultSize(aroundStore.data.size());
					data.addAll(aroundStore.data);
					if(!isFirstLoad){
						mListView.onRefreshComplete();
					}
					if(isFirstLoad){
						isFirstLoad = false;
					}
					businessAdapter.notifyDataSetChanged();
					break;
				// Appends without checking shopId, so a store sent on two pages shows twice.
				case 2:
					mListView.setResultSize(aroundStore.data.size());
					data.addAll(aroundStore.data);
					mListView.onLoadComplete();
					businessAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * 弹框做出改变，请求新的网络
	 */
	class SpinnerInterfaceImp implements SpinnerInterface {

		/**
		 * Any pick in the filter bar replaces all four filter ids at once and reloads from page 1.
		 */
		@Override
		public void onSpinnerItemClick(String classifyPos,String classifyPosSub,
				String cityPos, String sortPos) {
			BusinessFragment.this.classifyPos = classifyPos;
			BusinessFragment.this.classifyPosSbu = classifyPosSub;
			BusinessFragment.this.cityPos = cityPos;
			BusinessFragment.this.sortPos = sortPos;
			refreshData();
		}
	}

	
	/**
	 * 数据加载失败时，隐藏列表并显示网络出错的提示
	 */
	protected void setFailData() {
		// Sets the icon and text of the retry view; it hides the list but does not change the
		// visibility of rl_result.
		mListView.setVisibility(View.GONE);
		img_result.setBackgroundResource(R.drawable.off_net);
		tv_result.setText("网络出错，请点击重试");
		
	}
	
	
	/**
	 * Removes the receiver added in initBroadcast; this needs the fragment to still be attached so
	 * that getActivity is not null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(locationBroadcast);	
	}
}
