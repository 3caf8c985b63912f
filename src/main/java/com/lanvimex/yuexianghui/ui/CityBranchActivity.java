/*
 * Shows the branch stores of one shop in a list. onCreate reads the shop id from the launching
 * Intent, wires the views and an adapter backed by cityBranchList, then posts the current city
 * location to the branch-shops endpoint for that id. On success the JSON is parsed into Store
 * objects, the shared list is refilled in place and the adapter is notified. On failure the
 * spinner is replaced by a tappable panel that re-sends the same request, and tapping a row opens
 * the details screen for that branch.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.adapter.CityBranchAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.CityBrandList;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityBranchActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_back;
	private ListView mListView;
	private CityBranchAdapter cityBranchAdapter;
	/**
	 * The adapter built in bindData holds this same instance, so setData refills it with
	 * clear/addAll instead of assigning a new list; a new list would leave the adapter showing the
	 * old rows.
	 */
	private List<Store> cityBranchList = new ArrayList<Store>();
	private String shopId;
	private Animation anim_show;
	private RelativeLayout rl_progressBar;
	private LinearLayout ll_result;
	private ImageView img_result;
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_branch);
		// Order matters: initData loads shopId and anim_show, initView sets appContext and finds
		// the views, and the adapter must be attached before a response can call
		// notifyDataSetChanged.
		initData();
		initView();
		initListener();
		bindData();
		requestData();
	}
	private void initData() {
		// Read once and appended to the request path, so retries from the error panel query the
		// same shop.
		shopId = getIntent().getStringExtra("shopId");
		anim_show = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
	}
	private void initView() {
		appContext = AppContext.instance;
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		mListView = (ListView) findViewById(R.id.listview);
		rl_progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		img_result = (ImageView) findViewById(R.id.img_result);
		
	}
	private void initListener() {
		rl_back.setOnClickListener(this);
		mListView.setOnItemClickListener(onItemClickListener);
		ll_result.setOnClickListener(this);
	}
	private void bindData() {
		cityBranchAdapter = new CityBranchAdapter(this, cityBranchList);
		mListView.setAdapter(cityBranchAdapter);
	}
	private void requestData() {
		Map<String, String> map = new HashMap<String, String>();
		// Both coordinates come from the shared AppContext city location and are sent as decimal
		// strings.
		map.put("currentLatitude", String.valueOf(appContext.cityLoc.latitude));
		map.put("currentLongitude", String.valueOf(appContext.cityLoc.longtitude));
		NetUtils.getInstance().httpPost("http://www.shop.example/app-api/api/shop/branch-shops/"
				+ shopId, map,requestCallBack);
	}
	
	//分店信息listview点击事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes cityBranchList directly, which stays in step with the rows because
			// the adapter shares the list.
			Store store = cityBranchList.get(position);
			Intent intent = new Intent(CityBranchActivity.this, StoreDetailsActivity.class);
			// The details screen gets the branch's own shopId and name, not the parent shop id
			// this screen was opened with.
			intent.putExtra("shopId", store.shopId);
			intent.putExtra("shopName", store.name);
			startActivity(intent);
		}
	}; 
	
	/**
	 * 分店信息请求回调
	 */
	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			failToLoad();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			setData(responseInfo.result);

		}
	};
	
	/**
	 * The panel shown here is clickable, and onClick restarts the request from it.
	 */
	protected void failToLoad() {
		rl_progressBar.setVisibility(View.GONE);
		ll_result.setVisibility(View.VISIBLE);
		img_result.setBackgroundResource(R.drawable.off_net);
	}

	protected void setData(String result) {
		rl_progressBar.setVisibility(View.GONE);
		// The list fades in with anim_show only when it is currently hidden, so later refreshes
		// skip the animation.
		if(mListView.getVisibility() == View.GONE){
			mListView.setVisibility(View.VISIBLE);
			mListView.startAnimation(anim_show);
		}
		Gson gson = new Gson();
		// The body is expected to be a CityBrandList whose data field holds the Store rows.
		CityBrandList json = gson.fromJson(result, CityBrandList.class);
		List<Store> data = json.data;
		cityBranchList.clear();
		cityBranchList.addAll(data);
		cityBranchAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Retry path: it hides the error panel, shows the spinner again and repeats the request
		// with the current location.
		case R.id.ll_result:
			ll_result.setVisibility(View.GONE);
			rl_progressBar.setVisibility(View.VISIBLE);
			requestData();
			break;
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		 StatService.onResume(this);
	}
	@Override 
	protected void onPause() {
	super.onPause();
   // 结束记录页面显示
	StatService.onPause(this);
	}
}
