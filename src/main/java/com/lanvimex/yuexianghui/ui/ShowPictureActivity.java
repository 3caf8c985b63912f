/*
 * Full-screen pager over the shop photos passed in as a serializable list, opened at the index
 * given by "position". PicturePagerAdapter makes one ImageView per page, loads its photoImage
 * through ImageLoader with the shared options and finishes the screen when the image is tapped.
 * showPage keeps the page label in step with the current page.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvimex.yuexianghui.domain.ShopPhotos;
import com.lanvimex.yuexianghui.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 全屏查看环境图片，从点击的那张开始，可左右翻页，显示页码
 */
public class ShowPictureActivity extends Activity {

	private ViewPager viewpager;
	private TextView tv_page;
	private List<ShopPhotos> shopPhotoList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_picture_activity);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tv_page = (TextView) findViewById(R.id.tv_page);
		// The extra must be a serializable List of ShopPhotos; the cast is unchecked.
		shopPhotoList = (List<ShopPhotos>) getIntent().getSerializableExtra("shopPhotoList");
		int position = getIntent().getIntExtra("position", 0);
		viewpager.setAdapter(new PicturePagerAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// No smooth scroll, so the pager opens directly on the tapped photo.
		viewpager.setCurrentItem(position, false);
		// The label is also set directly, since selecting page 0 when it is already current fires
		// no page change.
		showPage(position);
	}

	// 页码，例如第2张共5张显示 2/5
	private void showPage(int position) {
		tv_page.setText((position + 1) + "/" + shopPhotoList.size());
	}

	class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return shopPhotoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, returned from instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ShowPictureActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(shopPhotoList.get(position).photoImage, imageView,
					ImageLoaderUtil.getOptions());
			// 点击图片返回
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Each page fills the pager, and FIT_CENTER shows the whole photo inside it.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages scrolled out of range are removed so the pager does not keep every photo's
			// view.
			container.removeView((View) object);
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
