/*
 * Pages the home category grids. Each page is one ready-built GridView from the caller's list,
 * added to the pager container when instantiated and removed when destroyed.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * 首页分类的翻页，每页一个GridView
 */
public class HomeViewPagerAdapter extends PagerAdapter {
	private ArrayList<GridView> mLists;

	/**
	 * The context is not stored; only the grid list is kept.
	 */
	public HomeViewPagerAdapter(Context context, ArrayList<GridView> lists) {
		this.mLists = lists;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the GridView itself, so a page view matches only its own object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mLists.get(position));
		return mLists.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
