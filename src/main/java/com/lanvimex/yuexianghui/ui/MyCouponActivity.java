/*
 * Shows the user's coupons as two swipeable pages, unspent and spent, under two tab labels and an
 * underline image that follows the pager. onCreate finds the views, sizes the underline to half
 * the screen width, attaches the fragment adapter and then registers listeners; the later steps
 * depend on the views found first. Tab clicks and page swipes both grey the two labels and then
 * redden the active one, so labels and pager stay in step. When opened with a true "isFromPay"
 * extra, it finishes the order and coupon-detail screens through their static instance fields.
 */
package com.lanvimex.yuexianghui.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lanvimex.yuexianghui.adapter.MyCouponFragmentAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.User;

public class MyCouponActivity extends FragmentActivity implements View.OnClickListener {

	private TextView tv_not_spending, tv_yet_spent;
	private ViewPager mViewPager;
	private MyCouponFragmentAdapter adapter = null;
	private AppContext appContext;
	private User user;
	private ImageView img_tabLine;
	/**
	 * Half the screen width in pixels, set in initData; it is both the underline's width and the
	 * second tab's offset, e.g. 540 on a 1080-pixel-wide screen.
	 */
	private int tabWidth;
	private DisplayMetrics dm = new DisplayMetrics();
	private RelativeLayout rl_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket);
		initView();
		initData();
		bindPageData();
		registerListener();
	}

	private void registerListener(){
		tv_not_spending.setOnClickListener(this);
		tv_yet_spent.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new PageListener());
		rl_back.setOnClickListener(this);
	}


	private void initData(){
		// 首先判断是否由确认订单成功后跳转至此,如果是则销毁确认订单页面与优惠券详情页面
		Intent intent=getIntent();
		// A missing or false extra leaves the other screens open.
		if(intent.hasExtra("isFromPay")){
			boolean isFromPay=intent.getBooleanExtra("isFromPay",false);
			if(isFromPay){
				finishOtherActivity();
			}
		}
		// 获取屏幕分辨率
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		tabWidth = dm.widthPixels / 2;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_line);
		// Scaling to tabWidth by 8 pixels makes the underline span exactly one tab.
		Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, tabWidth, 8, true);
		img_tabLine.setImageBitmap(bitmap2);
	}
	private void bindPageData() {
		adapter = new MyCouponFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
	}

	public void finishOtherActivity(){
		// Each static instance is checked for null because that screen may no longer exist.
		if(SubmitOrderActivity.instance != null){
			SubmitOrderActivity.instance.finish();
		}
		if(CouponDetailActivity.instance != null){
			CouponDetailActivity.instance.finish();
		}
	}

	private void initView() {
		mViewPager=(ViewPager) findViewById(R.id.vp_switch_page);
		img_tabLine = (ImageView) findViewById(R.id.img_tabLine);
		tv_not_spending = (TextView) findViewById(R.id.tv_not_spending);
		tv_yet_spent = (TextView) findViewById(R.id.tv_yet_spent);
		tv_not_spending.setTextColor(getResources().getColor(R.color.textcolor_mine_red));
		rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		appContext=AppContext.instance;
	}
	/**
	 * Callers grey both labels here before reddening one, so only one label is highlighted.
	 */
	private void resetTab() {
		tv_not_spending.setTextColor(getResources().getColor(R.color.details));
		tv_yet_spent.setTextColor(getResources().getColor(R.color.details));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_not_spending:
			resetTab();
			tv_not_spending.setTextColor(getResources()
					.getColor(R.color.textcolor_mine_red));
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_yet_spent:
			resetTab();
			tv_yet_spent.setTextColor(getResources()
					.getColor(R.color.textcolor_mine_red));
			mViewPager.setCurrentItem(1);
			break;
			case R.id.rl_back:
				finish();
				break;
		}
	}

	public class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}
		/**
		 * The underline sits at the page's base offset plus tabWidth times the scroll fraction;
		 * with tabWidth 540, dragging from page 0 at offset 0.5 shifts it 270 pixels, halfway
		 * between tabs. Any page index other than 0 or 1 gets only the fractional shift, since the
		 * matrix starts as identity.
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Matrix matrix = new Matrix();
			switch (position) {
			case 0:
				matrix.setTranslate(0, 0);
				break;
			case 1:
				matrix.setTranslate(tabWidth, 0);
				break;
			}
			float w = tabWidth * positionOffset;
			matrix.postTranslate(w, 0);
			img_tabLine.setImageMatrix(matrix);
		}

		/**
		 * Keeps the label colours matching the page when it changes by swiping rather than by a
		 * tab click.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				resetTab();
				tv_not_spending.setTextColor(getResources()
						.getColor(R.color.textcolor_mine_red));
				mViewPager.setCurrentItem(0);
				break;
			case 1:
				resetTab();
				tv_yet_spent.setTextColor(getResources()
						.getColor(R.color.textcolor_mine_red));
				mViewPager.setCurrentItem(1);
				break;

			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so each visible period of this screen is
		// reported.
		StatService.onResume(this);
	};
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
