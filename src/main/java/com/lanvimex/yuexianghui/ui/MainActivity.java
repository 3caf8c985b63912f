/*
 * Hosts the four main pages in a ViewPager and keeps the four bottom tabs in step with it. Tapping
 * a tab moves the pager, and every page change, whether by tap or by swipe, marks the matching tab
 * as selected. On create it checks for app updates unless it was started with fromdownload set.
 */
package com.lanvimex.yuexianghui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lanvimex.yuexianghui.fragment.BusinessFragment;
import com.lanvimex.yuexianghui.fragment.CouponFragment;
import com.lanvimex.yuexianghui.fragment.HomeFragment;
import com.lanvimex.yuexianghui.fragment.MineFragment;
import com.lanvimex.yuexianghui.utils.VersionManager;

/**
 * 主界面：首页、商家、优惠、我的四个页面，底部四个标签切换
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	// 页面的Fragment标签是"android:switcher:" + R.id.viewPager + ":" + 位置，BaseActivity和HomeFragment按它查找
	public ViewPager mViewPager;

	/**
	 * The order of the tabs must match the pager positions 0 to 3, because onClick and selectTab
	 * both use the array index as the page number.
	 */
	private View[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		tabs = new View[] { findViewById(R.id.tab_home), findViewById(R.id.tab_shop),
				findViewById(R.id.tab_coupon), findViewById(R.id.tab_mine) };
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		// 其余3页都保留，页面不会被销毁重建
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 3 reaches the default branch and gets MineFragment.
				switch (position) {
				case 0:
					return new HomeFragment();
				case 1:
					return new BusinessFragment();
				case 2:
					return new CouponFragment();
				default:
					return new MineFragment();
				}
			}

			@Override
			public int getCount() {
				return 4;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The page listener fires only on changes, so the first tab is marked selected here.
		selectTab(0);
		// 从下载页回来时不再检查更新
		if (!getIntent().getBooleanExtra("fromdownload", false)) {
			new VersionManager(this).checkUpdate(true);
		}
	}

	/**
	 * Exactly one tab ends up selected; for example, position 2 selects the coupon tab and clears
	 * the other three.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				// The pager jumps without animation; the page listener then updates the tab
				// highlight.
				mViewPager.setCurrentItem(i, false);
			}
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
		StatService.onPause(this);
	}
}
