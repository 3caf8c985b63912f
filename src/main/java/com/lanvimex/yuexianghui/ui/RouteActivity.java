/*
 * Route search with three pages in a ViewPager, driving, bus and walking, kept in step with a
 * RadioGroup. onCreate stores the store position and name from the intent, binds views and
 * listeners, then sets a MapRouteAdapter. Checking a radio button jumps to the page at that
 * button's index in radioButtons, and swiping to a page checks the matching button.
 */
package com.lanvimex.yuexianghui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lanvimex.yuexianghui.adapter.MapRouteAdapter;

/**
 * 路线查询：驾车、公交、步行三页（RouteFragment），从用户位置到商家
 */
public class RouteActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The store position the RouteFragment pages read; set before the pager makes its pages.
	 */
	public double storeLatitude;
	/**
	 * Like the latitude, this is -1 when its extra is missing.
	 */
	public double storeLongitude;
	private String storeName;
	private RelativeLayout rl_back;
	private ViewPager map_viewpager;
	private RadioGroup rg_type;
	// 与页面顺序一致：驾车、公交、步行
	private RadioButton[] radioButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_route);
		Intent intent = getIntent();
		// A missing extra gives -1 for either coordinate.
		storeLatitude = intent.getDoubleExtra("storeLatitude", -1);
		storeLongitude = intent.getDoubleExtra("storeLongitude", -1);
		storeName = intent.getStringExtra("storeName");
		initView();
		setListener();
		// Set after the fields and listeners, so the pages can read the coordinates once they are
		// made.
		map_viewpager.setAdapter(new MapRouteAdapter(getSupportFragmentManager(), storeName));
	}

	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		map_viewpager = (ViewPager) findViewById(R.id.map_viewpager);
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		// The array index is the page index: 0 driving, 1 bus, 2 walking.
		radioButtons = new RadioButton[] { (RadioButton) findViewById(R.id.rb_drive),
				(RadioButton) findViewById(R.id.rb_bus), (RadioButton) findViewById(R.id.rb_walk) };
	}

	private void setListener() {
		rl_back.setOnClickListener(this);
		// 点选方式切换到对应页面
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id not found in the array leaves the page unchanged.
				for (int i = 0; i < radioButtons.length; i++) {
					if (radioButtons[i].getId() == checkedId) {
						// No smooth scroll; the resulting onPageSelected checks a button that is
						// already checked, which changes nothing, so the two listeners do not
						// loop.
						map_viewpager.setCurrentItem(i, false);
					}
				}
			}
		});
		// 滑动页面时选中对应方式
		map_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position indexes radioButtons directly, so the adapter must not have more pages
				// than the three buttons.
				radioButtons[position].setChecked(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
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
