package com.lanvimex.yuexianghui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvimex.yuexianghui.fragment.GoodsPictureFragment;

import java.util.List;

/**
 * One page per photo category. The list is filled after the adapter is set, followed by
 * notifyDataSetChanged.
 */
public class GoodsPictureTabFragmentAdapter extends FragmentPagerAdapter {
	private List<GoodsPictureFragment> fragmentList;

	public GoodsPictureTabFragmentAdapter(FragmentManager fm, List<GoodsPictureFragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
