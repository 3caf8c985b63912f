/*
 * Pages of the my-coupon screen: a fixed two-page FragmentPagerAdapter that builds a new fragment
 * for each position it is asked for.
 */
package com.lanvimex.yuexianghui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvimex.yuexianghui.fragment.MyCouponNotSpendingFragment;
import com.lanvimex.yuexianghui.fragment.MyCouponYetSpentFragment;

/**
 * 我的券两个页面：0 未消费，1 已消费
 */
public class MyCouponFragmentAdapter extends FragmentPagerAdapter {

	public MyCouponFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 gets the spent-coupon page. getCount limits positions to 0 and
		// 1.
		if (position == 0) {
			return new MyCouponNotSpendingFragment();
		}
		return new MyCouponYetSpentFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
