package com.lanvimex.yuexianghui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvimex.yuexianghui.fragment.BusinessSellingFragment;
import com.lanvimex.yuexianghui.fragment.PersonalSellingFragment;

/**
 * 优惠页的两页：0 商家在卖，1 个人在卖. A FragmentPagerAdapter, so the pages carry the tags
 * "android:switcher:" + pager id + ":" + position that CouponFragment looks up.
 */
public class BusinessViewPagerAdapter extends FragmentPagerAdapter {

	public BusinessViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new BusinessSellingFragment();
		}
		return new PersonalSellingFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
