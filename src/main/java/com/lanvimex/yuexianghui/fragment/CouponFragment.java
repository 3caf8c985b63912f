/*
 * Hosts the coupon screen: a two-page ViewPager switched by two radio buttons, a filter bar driven
 * by AutoSpinner, and rows that open city selection and search. The pager and the buttons follow
 * each other both ways: a button click sets the page and a page change checks the matching button.
 * A spinner choice is written into the public position fields through SpinnerInterfaceImp, and the
 * business-selling page is then told to reload. That page reads these fields when it builds its
 * request and calls autoSpinner.changeCity when the city changes.
 */
package com.lanvimex.yuexianghui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.adapter.BusinessViewPagerAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.listener.SpinnerInterface;
import com.lanvimex.yuexianghui.ui.SearchActivity;
import com.lanvimex.yuexianghui.ui.SelectCityActivity;
import com.lanvimex.yuexianghui.view.AutoSpinner;

import java.util.ArrayList;

public class CouponFragment extends Fragment implements View.OnClickListener {

	private View view;
	
	//=================================init UI================================================
	private RelativeLayout rl_search, rl_city,  rl_all_classify, rl_take_back, rl_all_city, rl_sort;
	private RadioButton rb_business_selling, rb_personal_selling;
	private ViewPager mViewPager;
	
	private TextView tv_all_classify, tv_all_city, tv_sort, tv_city;
	private ImageView iv_all_classify_icon,iv_all_city_icon,iv_sort_icon;
	/**
	 * Public and handed to AutoSpinner as the container for its drop-down lists.
	 */
	public LinearLayout ll_classification;
	private ListView lv_spinner, lv_spinner_sub;
	private ArrayList<RelativeLayout> spinnerList;
	private ArrayList<ListView> listViewList;
	private ArrayList<TextView> spinnerTextViewList;
	private ArrayList<ImageView> spinnerImageViewList;
	
	
	//====================================init Data=============================================
	private BusinessViewPagerAdapter businessViewPagerAdapter;
	
	/**
	 * Public so BusinessSellingFragment can pass it a new city name after a city switch.
	 */
	public AutoSpinner autoSpinner;
	/**
	 * Filter values read by BusinessSellingFragment when it builds a request; they stay null until
	 * the first spinner selection.
	 */
	public String classifyPos, classifyPosSub, cityPos, sortPos;
	/**
	 * Last city name seen in onResume; it is updated when the app's current city differs.
	 */
	private String city = "深圳";
	private AppContext appContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_coupon, container, false);
		initView();
		initData();
		initListener();

		bindData();
		
		return view;
	}



	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, so a city picked in SelectCityActivity appears here on
		// return.
		tv_city.setText(appContext.currentCity.cityName);
		if (!AppContext.instance.currentCity.cityName.equals(city)) {
			city = AppContext.instance.currentCity.cityName;
			
		}
	}
	
	private void initView(){
		appContext = AppContext.instance;
		rl_city = (RelativeLayout) view.findViewById(R.id.rl_city);
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager_coupon);
		
		rb_business_selling = (RadioButton) view.findViewById(R.id.rb_business_selling);
		rb_personal_selling = (RadioButton) view.findViewById(R.id.rb_personal_selling);
		
		ll_classification = (LinearLayout) view.findViewById(R.id.ll_classification);
		lv_spinner = (ListView) view.findViewById(R.id.lv_spinner);
		
		rl_all_classify = (RelativeLayout) view.findViewById(R.id.rl_all_classify);
		rl_take_back = (RelativeLayout) view.findViewById(R.id.rl_take_back);
		rl_all_city = (RelativeLayout) view.findViewById(R.id.rl_all_city);
		rl_sort = (RelativeLayout) view.findViewById(R.id.rl_sort);
		
		tv_all_classify = (TextView) view.findViewById(R.id.tv_all_classify);
		iv_all_classify_icon = (ImageView) view.findViewById(R.id.iv_all_classify_icon);
		tv_all_city = (TextView) view.findViewById(R.id.tv_all_city);
		iv_all_city_icon = (ImageView) view.findViewById(R.id.iv_all_city_icon);
		tv_sort = (TextView) view.findViewById(R.id.tv_sort);
		iv_sort_icon = (ImageView) view.findViewById(R.id.iv_sort_icon);
		
		lv_spinner_sub = (ListView) view.findViewById(R.id.lv_spinner_sub);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
	}
	
	private void initData(){
		// The four rows go to AutoSpinner in this order: classify, district, sort, take-back. The
		// text and icon lists hold only the first three, in the same order.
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
		
		autoSpinner = new AutoSpinner(getActivity(), spinnerList, ll_classification, listViewList, spinnerTextViewList, spinnerImageViewList);
		autoSpinner.setSpinnerInterface(new SpinnerInterfaceImp());
	}
	
	private void initListener(){
		rl_city.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		rb_business_selling.setOnClickListener(this);
		rb_personal_selling.setOnClickListener(this);
	}

	private void bindData() {
		// The child fragment manager makes the pages children of this fragment, which is what lets
		// getParentFragment() in BusinessSellingFragment return this fragment.
		businessViewPagerAdapter = new BusinessViewPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(businessViewPagerAdapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// Checks the button that matches the page when the user swipes; the clicks in onClick
			// do the reverse.
			switch (position) {
			case 0:
				rb_business_selling.setChecked(true);
				break;
			case 1:
				rb_personal_selling.setChecked(true);
				break;

			default:
				break;
			}
		}
	};
	
	
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		//选择城市
		case R.id.rl_city:
			intent = new Intent(getActivity(), SelectCityActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_search:
			intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.rb_business_selling:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rb_personal_selling:
			mViewPager.setCurrentItem(1);
			break;
		}
		
	}

	/**
	 * Empties the classify, district and sort values; classifyPosSub is not changed.
	 */
	private void clearSpinnerData() {
		classifyPos = "";
		cityPos = "";
		sortPos = "";
	}





	/**
	 * Receives AutoSpinner selections, stores all four values, then reloads page 0.
	 */
	private class SpinnerInterfaceImp implements SpinnerInterface{
		@Override
		public void onSpinnerItemClick(String classify, String classifySub,
				String city, String sort) {
			classifyPos = classify;
			classifyPosSub = classifySub;
			cityPos = city;
			sortPos = sort;
			// Finds page 0 by the tag built from the pager id and index 0. reRequestData(false)
			// starts again at page 1 and includes the new filters.
			BusinessSellingFragment businessSellingFragment = (BusinessSellingFragment) getChildFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewPager_coupon+":0");
			businessSellingFragment.reRequestData(false);
		}
		
	}
	
}
