/*
 * Runs the home tab of the main screen: two swipeable pages of category icons, a "selling stores"
 * list for the current city, a QR-scan shortcut and a coupon-count listener. onCreateView first
 * finds the views (init) and then builds the grids and the animation (initData). It then wires the
 * listeners, attaches the list adapter and sends the first store request, and finally registers
 * the broadcast receiver. Replies from the request arrive in requestCallBack, which calls setData
 * to refill storeSellingList and itemExpandList; the adapter reads both lists. cityId records the
 * city last requested, so later visibility changes only refetch when the city has changed.
 */
package com.lanvimex.yuexianghui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.adapter.BusinessSellingAdapter_NEW;
import com.lanvimex.yuexianghui.adapter.HomeViewPagerAdapter;
import com.lanvimex.yuexianghui.adapter.MyGridViewAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.CouponSell;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.domain.StoreSellList;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.ui.MipcaActivityCapture;
import com.lanvimex.yuexianghui.ui.SearchActivity;
import com.lanvimex.yuexianghui.ui.SelectCityActivity;
import com.lanvimex.yuexianghui.utils.ToastUtil;
import com.lanvimex.yuexianghui.view.ListViewForScrollView;
import com.lanvimex.yuexianghui.view.PullToRefreshBase;
import com.lanvimex.yuexianghui.view.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 首页Fragment
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	private View view;
	/**
	 * Same activity object as mainActivity, cast to MainActivity so the main pager and fragment
	 * manager can be reached.
	 */
	private MainActivity context;
	private RelativeLayout rl_city, rl_scan, rl_search, rl_eat_around,
			rl_discount_coupon,rl_loading;
	private Intent intent;
	private HomeOnClickListener homeOnClickListener;

	private ViewPager viewPager;
	private ArrayList<GridView> mLists; // 数据源
	private HomeViewPagerAdapter adapter;
	private ImageView iv_left, iv_right;
	private List<ImageView> gv_IconList;
	private ListViewForScrollView listView;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ListViewForScrollView mListView;
	private ScrollView mScrollView;
	private AppContext appContext;	
	private RequestCallBack<String> requestCallBack;
	private int cityId;
	private UpdateCouponBroadcast updateCouponBroadcast;
	private TextView tv_city, tv_no_data;
	private Animation anim_show;
	
	/**
	 * Parallel to nameStr: entry i of each describes the same category, 14 in all, shared by both
	 * grid pages.
	 */
	private int []picId = {R.drawable.bestfood, R.drawable.film, R.drawable.holel, R.drawable.ktv, R.drawable.travel,
							       R.drawable.shopping, R.drawable.beauty, R.drawable.relaxation, R.drawable.clothes, R.drawable.life,
							       R.drawable.marry, R.drawable.fitness, R.drawable.housekeeping, R.drawable.allclassify};
	private String []nameStr = {"餐饮美食", "电影", "酒店", "KTV", "旅游", "购物", "丽人", "休闲娱乐", "家装", "生活服务", "结婚/亲子", "运动健身", "家政服务", "全部分类"};
	private static final int SCANNING_REQUEST_CODE = 1;
	private static final String REGEX_URL = "^(http|https?|ftp|file|www)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
	/**
	 * Backing list of the adapter, never replaced, only cleared and refilled, so the adapter built
	 * in bindData keeps seeing the current rows.
	 */
	private List<Store> storeSellingList = new ArrayList<Store>();
	private BusinessSellingAdapter_NEW guessYouLikeAdapter;
	/**
	 * One expand flag per row in storeSellingList; setData keeps both lists the same length.
	 */
	private List<Boolean> itemExpandList = new ArrayList<Boolean>();
	/**
	 * True only while a pull-to-refresh request is in flight; it tells onFailure to keep the
	 * current list instead of showing the retry text.
	 */
	private boolean isRefresh=false;
	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		context = (MainActivity) getActivity();
		// Order matters: initData reads iv_left and iv_right found by init, initListener needs
		// viewPager and homeOnClickListener from initData, and bindData must run before
		// requestData so setData has an adapter to notify.
		init();
		initData();
		initListener();
		bindData();
		requestData();
		// Registered once per view creation and unregistered in onDestroyView.
		initBroadCast();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after returning from SelectCityActivity, so the label and the data follow the newly
		// chosen city.
		tv_city.setText(appContext.currentCity.cityName);
		updateCityData();
	}

	private void initBroadCast() {
		IntentFilter filter=new IntentFilter("LANVIMEX.UPDATE.COUPON.AMOUNT");
		updateCouponBroadcast=new UpdateCouponBroadcast();
		this.getActivity().registerReceiver(updateCouponBroadcast, filter);
	}
	
	/**
	 * 更新城市数据 
	 */
	private void updateCityData(){		
		// Refetches only while the main pager shows this tab (page 0) and the city differs from
		// the last request. Storing cityId afterwards stops repeated onResume or visibility calls
		// from sending the request again. mainActivity is null until init runs, so calls made
		// before the view exists do nothing.
		if(mainActivity != null && mainActivity.mViewPager.getCurrentItem() == 0 && cityId != appContext.currentCity.cityId){
			tv_no_data.setVisibility(View.GONE);
			rl_loading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			requestData();
			cityId = appContext.currentCity.cityId;
		}
	}	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can be called before onCreateView, which is why the views are
		// null-checked here.
		if (isVisibleToUser) {
			// false-listview也能滚动 true-listview获得焦点显示第一项
			if(mScrollView != null && mListView != null){
				mListView.setFocusable(false);
				mScrollView.scrollBy(0, 0);
			}	
			updateCityData();
		}
	}

	private void initListener() {
		rl_city.setOnClickListener(homeOnClickListener);
		rl_scan.setOnClickListener(homeOnClickListener);
		// ViewPager的滑动事件
		viewPager.setOnPageChangeListener(onPageChangeListener);
		rl_search.setOnClickListener(homeOnClickListener);// 搜索
		rl_eat_around.setOnClickListener(homeOnClickListener);// 美食
		rl_discount_coupon.setOnClickListener(homeOnClickListener);
		tv_no_data.setOnClickListener(this);
		mPullRefreshScrollView.setOnRefreshListener(onRefreshListener);
	}

	private void init() {
		//获取MainActivity对象
		mainActivity=(MainActivity) getActivity();
		appContext=AppContext.instance;
		rl_city = (RelativeLayout) view.findViewById(R.id.rl_city);
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		rl_scan = (RelativeLayout) view.findViewById(R.id.rl_scan);
		rl_eat_around = (RelativeLayout) view.findViewById(R.id.rl_eat_around);
		rl_discount_coupon = (RelativeLayout) view.findViewById(R.id.rl_discount_coupon);
		listView = (ListViewForScrollView) view.findViewById(R.id.listView);

		iv_left = (ImageView) view.findViewById(R.id.iv_left);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		mListView=(ListViewForScrollView) view.findViewById(R.id.listView);
		mPullRefreshScrollView=(PullToRefreshScrollView) view.findViewById(R.id.mScrollView);
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		iv_right.setAlpha(0.5f);
	}
	
	private void bindData() {
		guessYouLikeAdapter = new BusinessSellingAdapter_NEW(getActivity(),storeSellingList, itemExpandList);
		mListView.setAdapter(guessYouLikeAdapter);
	}
	
	/**
	 * 刷新数据 
	 */
	private void requestData(){
		// Removes every "市" from the city name, e.g. "北京市" becomes "北京". Only the first page is
		// requested, and the four filters are sent empty.
		String cityName=appContext.currentCity.cityName.replace("市", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("city", cityName);
		map.put("currentLatitude", String.valueOf(appContext.cityLoc.latitude));
		map.put("currentLongitude", String.valueOf(appContext.cityLoc.longtitude));
		map.put("pageIndex", String.valueOf(1));
		map.put("shopCategoryTagId","");//分类
		map.put("shopCategorySubTagId", "");//子分类
		map.put("districtId", "");//区域
		map.put("sortTypeId", "");//排序
		// The reply goes to requestCallBack, so every path that calls requestData (first load,
		// city change, retry tap, pull-to-refresh) ends in setData or onFailure.
		NetUtils.getInstance().httpPost("http://shop-api.example/app-api/api/shop/shops-sell-list", map, requestCallBack);
	}
	
	private PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			isRefresh = true;
			requestData();
		}
	};

	/**
	 * 网络请求回调 
	 */
	{
		requestCallBack = new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String msg) {
				// The refresh spinner is stopped on both outcomes.
				mPullRefreshScrollView.onRefreshComplete();
				// A failed initial load, city change or retry replaces the list with a tappable
				// retry message; a failed pull-to-refresh leaves the rows already shown.
				if(!isRefresh){
					tv_no_data.setVisibility(View.VISIBLE);
					tv_no_data.setText("获取数据失败，请点击重试");
					tv_no_data.startAnimation(anim_show);
					rl_loading.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
				}				
				isRefresh = false;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mPullRefreshScrollView.onRefreshComplete();
				isRefresh = false;
				setData(responseInfo.result);
			}
		};
	};
	
	/**
	 * Takes at most the first three stores, e.g. 5 returned stores give 3 rows and 2 give 2 rows.
	 * When the data is null or empty, both the list and the message are hidden, and the old rows
	 * stay in storeSellingList but are not visible.
	 */
	protected void setData(String result) {
		rl_loading.setVisibility(View.GONE);			
		Gson gson = new Gson();
		StoreSellList storeSellList=gson.fromJson(result, StoreSellList.class);
		List<Store> storeList=storeSellList.data;
		// 最多显示前3个商家
		if (storeList != null && storeList.size() != 0) {
			mListView.setVisibility(View.VISIBLE);
			mListView.startAnimation(anim_show);
			tv_no_data.setVisibility(View.GONE);			
			// The lists are cleared only when new stores arrived, so the adapter never sees an
			// empty list between two filled ones.
			storeSellingList.clear();
			itemExpandList.clear();
			int count = 0;
			if (storeList.size() >= 3) {
				count = 3;
			} else {
				count = storeList.size();
			}
			for (int i = 0; i < count; i++) {
				storeSellingList.add(storeList.get(i));
				itemExpandList.add(false);
			}
			guessYouLikeAdapter.notifyDataSetChanged();
		}else {
			tv_no_data.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
	}

	// 初始化数据
	private void initData() {
		homeOnClickListener = new HomeOnClickListener();
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mLists = new ArrayList<GridView>();
		gv_IconList = new ArrayList<ImageView>();
		gv_IconList.add(iv_left);
		gv_IconList.add(iv_right);		
		
		// Two pages are built from the same arrays; the page index i is passed to
		// MyGridViewAdapter so each grid can show its share of the 14 categories.
		for (int i = 0; i < 2; i++) {
			GridView gv = new GridView(context);
			gv.setAdapter(new MyGridViewAdapter(context,
							picId, nameStr, i));
			gv.setGravity(Gravity.CENTER);
			gv.setClickable(true);
			gv.setFocusable(true);
			gv.setNumColumns(4); // 设置列数量
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					//切换到BusinessFragment并按分类筛选
					context.mViewPager.setCurrentItem(1);
					BusinessFragment businessFragment = (BusinessFragment)
							context.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 1);
					businessFragment.autoSpinner.itemClick(nameStr[(int) id]);
				}
			});
			mLists.add(gv);
		}

		adapter = new HomeViewPagerAdapter(context, mLists);
		viewPager.setAdapter(adapter);
		getNetData();
		// Records the city used by the request sent from onCreateView, so the first onResume does
		// not send it a second time.
		cityId = appContext.currentCity.cityId;
		anim_show = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_show);
	}
	
	private void getNetData() {
	}

	//处理二维码扫描结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			// Only successful scans are handled; a cancelled scan returns without any action.
			if(resultCode == getActivity().RESULT_OK){
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				// Text that fully matches REGEX_URL opens in a viewer activity; any other text is
				// shown in a dialog with a copy button.
				if (isUrl(result)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(result);
					intent.setData(content_url);
					startActivity(intent);
				} else {
					lookResult(result);
				}
			}
			break;
		}
	}

	/***
	 * 显示结果Dialog
	 * @param result
	 */
	private void lookResult(final String result){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("文本");
		builder.setMessage(result);
		builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
				// The copied text is stored under the clip label "richscan".
				clipboardManager.setPrimaryClip(ClipData.newPlainText("richscan", result));
				ToastUtil.show("复制成功");
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/***
	 * 判断URL
	 * @param url
	 * @return
	 */
	public static boolean isUrl(String url){
		// Empty or null input is rejected before matching, and matches() requires the whole string
		// to fit the pattern, not just a part of it.
		if (TextUtils.isEmpty(url)) {
			return false;
		} else {
			Pattern patt = Pattern.compile(REGEX_URL);
			Matcher matcher = patt.matcher(url);
			return matcher.matches();
		}
	}	
	
	//Home Fragment 监听类
	class HomeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_city:// 选择城市
				intent = new Intent(context, SelectCityActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_search:// 搜索
				Intent searchIntent=new Intent(context,SearchActivity.class);
				startActivity(searchIntent);
				break;
			
			case R.id.rl_scan:// 扫一扫
				Intent scanIntent = new Intent();
				scanIntent.setClass(getActivity(), MipcaActivityCapture.class);	        
				scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The request code makes the scanner's reply arrive in onActivityResult under
				// SCANNING_REQUEST_CODE.
				startActivityForResult(scanIntent, SCANNING_REQUEST_CODE);
				break;
			case R.id.rl_eat_around:// 美食按钮
				context.mViewPager.setCurrentItem(1);
				BusinessFragment businessFragment = (BusinessFragment)
						context.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 1);
				// Same page switch and category filter as a grid tap, fixed to the food category.
				businessFragment.autoSpinner.itemClick("餐饮美食");
				break;
			case R.id.rl_discount_coupon:
				// Page 2 of the main pager is opened with no filter.
				context.mViewPager.setCurrentItem(2);
				break;
			}			
		}		
	}

	// 改变了ViewPage会变的界面滑动监听器
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Offset runs from 0 to 1 while the pages are swiped; at offset 0 nothing changes, so
			// the indicators keep their last values. With position 0 and offset 0.5, both icons
			// get alpha 1.0; near the end of the swipe the right icon approaches 1.5 and the left
			// approaches 0.5.
			if (positionOffset > 0) {
				ImageView left = gv_IconList.get(position);
				ImageView right = gv_IconList.get(position + 1);
				left.setAlpha(1 - positionOffset + 0.5f);
				right.setAlpha(positionOffset + 0.5f);
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_no_data:		
				// Same view toggle as updateCityData, but the request is sent without any city
				// check.
				tv_no_data.setVisibility(View.GONE);
				rl_loading.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				requestData();
				break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(updateCouponBroadcast);
	}
	
	/**
	 * 更新优惠券数量 
	 */
	private class UpdateCouponBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				// -1 is the default when the extra is missing, so an update is applied only when
				// both the amount and the coupon id were sent.
				int amount=intent.getIntExtra("amount", -1);
				String couponSellId=intent.getStringExtra("couponSellId");
				
				if(amount!=-1&&!TextUtils.isEmpty(couponSellId)){
					// Searches only the rows on display (at most three stores). Every coupon with
					// a matching id is increased, e.g. an amount of 2 turns a salesAmount of 10
					// into 12, and the list is redrawn after each match.
					for(int i=0;i<storeSellingList.size();i++){
						Store store=storeSellingList.get(i);
						List<CouponSell> couponSells=store.couponSells;
						for(int j=0;j<couponSells.size();j++){
							CouponSell couponSell=couponSells.get(j);
							if(couponSellId.equals(couponSell.couponSellId)){
								couponSell.salesAmount+=amount;
								guessYouLikeAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}			
		}
	}	
}
