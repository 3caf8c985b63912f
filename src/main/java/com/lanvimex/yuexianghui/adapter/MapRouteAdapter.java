/*
 * Supplies three pages, each a new RouteFragment whose arguments carry the page index as "type"
 * (0, 1 or 2) and the store name.
 */
package com.lanvimex.yuexianghui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lanvimex.yuexianghui.fragment.RouteFragment;

public class MapRouteAdapter extends FragmentPagerAdapter {
	private String storeName;
	public MapRouteAdapter(FragmentManager fm,String storeName) {
		super(fm);
		this.storeName=storeName;
	}

	@Override
	public Fragment getItem(int position) {
		

		RouteFragment fragment = new RouteFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", position);
		bundle.putString("storeName", storeName);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}
	/**
	 * Left empty, so pages moved out of range stay attached instead of being detached as the base
	 * class would do.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

}
