/*
 * Pages through a fixed set of intro pages. Each page is a new GuideFragment given its index under
 * "position", and the fragment decides what that page shows and handles the last page's enter
 * button.
 */
package com.lanvimex.yuexianghui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.fragment.GuideFragment;

/**
 * 首次运行的引导页：4页GuideFragment，最后一页的进入按钮由GuideFragment处理
 */
public class GuideActivity extends FragmentActivity {

	/**
	 * Positions 0 to 3 are the ones passed to GuideFragment.
	 */
	private static final int PAGE_COUNT = 4;

	private ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				GuideFragment fragment = new GuideFragment();
				// The index travels in the arguments Bundle, so GuideFragment reads it from
				// getArguments().
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				return PAGE_COUNT;
			}
		});
	}
}
