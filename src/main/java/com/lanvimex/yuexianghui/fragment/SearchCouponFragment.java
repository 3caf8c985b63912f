/*
 * Shows a search-results list of coupon rows and opens the coupon detail screen when a row is
 * tapped. onCreateView inflates the layout, casts the host to SearchDetailActivity to use as
 * context, and attaches the click listener. It then fills a PersonalSellingAdapter with ten empty
 * strings, one per row. A tap starts CouponDetailActivity with no extras, whichever row was
 * chosen.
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
import com.lanvimex.yuexianghui.adapter.PersonalSellingAdapter;
import com.lanvimex.yuexianghui.ui.CouponDetailActivity;
import com.lanvimex.yuexianghui.ui.SearchDetailActivity;
import com.lanvimex.yuexianghui.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面的优惠fragment
 */
public class SearchCouponFragment extends Fragment {

	private View view;
	private AutoListView mListView;
	private List<String> personalSellList = new ArrayList<String>();
	private SearchDetailActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_coupon, container, false);
		initView();
		initListener();
		bindData();
		return view;
	}

	private void initView() {
		mActivity = (SearchDetailActivity) getActivity();
		mListView = (AutoListView) view.findViewById(R.id.listView);
	}

	private void initListener() {
		mListView.setOnItemClickListener(onItemClickListener);
	}

	private void bindData() {
		// The list is a field that outlives the view, so clearing it first keeps it at exactly ten
		// rows when the view is recreated.
		personalSellList.clear();
		for (int i = 0; i < 10; i++) {
			personalSellList.add("");
		}
		PersonalSellingAdapter personalSellingAdapter = new PersonalSellingAdapter(mActivity, personalSellList); // mActivity是上下文
		mListView.setAdapter(personalSellingAdapter);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mActivity, CouponDetailActivity.class);
			startActivity(intent);
		}
	};
}
