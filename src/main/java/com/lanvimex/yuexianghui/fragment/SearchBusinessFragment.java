/*
 * Shows a search-results list of stores and opens the store detail screen when a row is tapped.
 * onCreateView inflates the layout, binds a BusinessAdapter over ten generated stores named 商家0 to
 * 商家9, and then attaches the click listener. initView casts the host to SearchDetailActivity,
 * which also serves as the adapter's context, so the host must be that activity. A tap starts
 * StoreDetailsActivity with no extras, whichever row was chosen.
 */
package com.lanvimex.yuexianghui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.adapter.BusinessAdapter;
import com.lanvimex.yuexianghui.domain.ShopCategory;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.ui.SearchDetailActivity;
import com.lanvimex.yuexianghui.ui.StoreDetailsActivity;
import com.lanvimex.yuexianghui.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面的商家fragment
 */
public class SearchBusinessFragment extends Fragment {
	private View view;
	private AutoListView mListView;
	private SearchDetailActivity mActivity;
	private List<Store> data = new ArrayList<Store>();
	private BusinessAdapter businessAdapter;
	/**
	 * Holds one flag per store, filled in step with data; every store starts as false.
	 */
	private List<Boolean> isItemExpandList = new ArrayList<Boolean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_business, container, false);
		initView();
		bindData();
		initListener();
		return view;
	}

	private void initListener() {
		mListView.setOnItemClickListener(onItemClickListener);
	}

	private void initView() {
		mActivity = (SearchDetailActivity) getActivity();
		mListView = (AutoListView) view.findViewById(R.id.listView);
	}

	private void bindData() {
		// Both lists are fields that outlive the view, so they are cleared first and a recreated
		// view rebuilds exactly ten entries instead of adding ten more.
		data.clear();
		isItemExpandList.clear();
		for (int i = 0; i < 10; i++) {
			Store storeItem = new Store();
			storeItem.name = "商家" + i;
			storeItem.categorySubTags = new ArrayList<ShopCategory>(); // 适配器逐个读取分类，不能为null
			data.add(storeItem); // 绑定data
			isItemExpandList.add(false); // 商家初始折叠
		}
		businessAdapter = new BusinessAdapter(mActivity, data);
		mListView.setAdapter(businessAdapter);
	}

	/**
	 * 监听器
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mActivity, StoreDetailsActivity.class);
			startActivity(intent);
		}

	};

}
