/*
 * Loads a shop's photo categories by posting shopId and shows each category as a fragment page in
 * a ViewPager. Above the pager sits a row of tab labels with divider views between them, plus an
 * underline image that slides with the pages. onCreate sends the request, binds the pager adapter
 * to fragmentList and sets listeners. A successful reply hides the loading layout and calls
 * setData, which adds fragments, builds the tab row and wires tab clicks. A failed reply shows a
 * retry view, and tapping it shows progress and sends the request again.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanvimex.yuexianghui.adapter.GoodsPictureTabFragmentAdapter;
import com.lanvimex.yuexianghui.domain.StoreGoodsPicture;
import com.lanvimex.yuexianghui.fragment.GoodsPictureFragment;
import com.lanvimex.yuexianghui.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品环境页面，获取图片数据，并加载
 *
 */
public class GoodsPictureActivity extends FragmentActivity implements View.OnClickListener{
	
	@ViewInject(R.id.include_back)
	private RelativeLayout include_back;
	@ViewInject(R.id.rl_progressBar)
	private RelativeLayout rl_progressBar;
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	@ViewInject(R.id.rl_result)
	private RelativeLayout rl_result;
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.ll_indicator)
	private LinearLayout ll_indicator;
	@ViewInject(R.id.img_tabLine)
	private ImageView img_tabLine;
	/**
	 * Shared with the pager adapter; addFragment appends to it and setData then notifies the
	 * adapter.
	 */
	private List<GoodsPictureFragment> fragmentList = new ArrayList<GoodsPictureFragment>();
	private GoodsPictureTabFragmentAdapter adapter;
	/**
	 * Null until the first successful parse, which onPageScrolled checks before reading data.
	 */
	public StoreGoodsPicture storeGoodsPicture;
	/**
	 * Screen width divided by the category count, set only when there is more than one category;
	 * it stays 0 otherwise.
	 */
	private int tabWidth;
	private DisplayMetrics dm = new DisplayMetrics();
	private Intent intent;
	private String shopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_picture);
		ViewUtils.inject(this);
		intent = getIntent();
		shopId = intent.getStringExtra("shopId");
		initData();
		bindAdapter();
		
		//各种监听事件
		initListener();
	}

	private void initListener() {
		viewPager.setOnPageChangeListener(new GoodsPictureOnPageChangeListener());
		include_back.setOnClickListener(this);
		rl_result.setOnClickListener(this);
	}
	
	/**
	 * set指示器点击事件
	 */
	private void setIndicator() {
		// Children alternate label and divider, so labels sit at even indexes; each gets i+1, and
		// onClick maps back with pos/2: i=0 gives page 0, i=2 gives page 1, i=4 gives page 2.
		for (int i = 0; i < ll_indicator.getChildCount(); i++) {
			if (i%2==0) {
				ll_indicator.getChildAt(i).setOnClickListener(new GoodPictureOnclicListener(i+1));
			}
		}
	}

	/**
	 * 下载环境图片数据
	 */
	private void initData() {
		String urlCategorized = "http://shop-api.example/app-api/api/shop/photo/list";
		getNetPicture(urlCategorized);

	}
	
	/**
	 * 切换等待加载，重新加载,加载结果显示页面
	 * true,false对应加载,false,true对应结果.
	 * @param loading
	 * @param result
	 */
	private void switchRequestResult(boolean loading, boolean result) {
		// (true,false) shows progress and hides retry; (false,true) hides progress and shows
		// retry; (false,false) hides the whole loading layout; (true,true) changes nothing.
		if (loading==true&&result==false) {
			rl_progressBar.setVisibility(View.VISIBLE);
			rl_result.setVisibility(View.GONE);
		} else if (loading==false&&result==true) {
			rl_progressBar.setVisibility(View.GONE);
			rl_result.setVisibility(View.VISIBLE);
		} else if (loading==false&&result==false) {
			layout_loading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 下载环境图片json
	 * @param url
	 */
	private void getNetPicture(String url) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("shopId", shopId);
		PictureRequestCallBack requestCallBack = new PictureRequestCallBack(url);
		NetUtils.getInstance().httpPost(url, parameters, requestCallBack);
	}
	
	class PictureRequestCallBack extends RequestCallBack<String> {
		public String url;
		public PictureRequestCallBack(String url) {
			this.url = url;
		}
		
		

		@Override
		public void onFailure(HttpException exception, String message) {
			//如果下载错误的话，显示重新加载
			switchRequestResult(false, true);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The loading layout is hidden before parsing, so a parse error then goes through
			// onFailure.
			switchRequestResult(false, false);
			Gson gson = new Gson();
			try {
				storeGoodsPicture = gson.fromJson(responseInfo.result, StoreGoodsPicture.class);
			} catch (JsonSyntaxException e) {
				onFailure(null, null);
				return;
			}
			
			//用返回的json初始化界面
			setData(storeGoodsPicture);
		}

	};
	
	/**
	 * 绑定viewpager
	 */
	private void bindAdapter() {
		adapter = new GoodsPictureTabFragmentAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
	}
	
	/**
	 * set添加显示数据
	 * @param storeGoodsPicture 
	 */
	protected void setData(StoreGoodsPicture storeGoodsPicture) {
		// The tab row must exist before setIndicator, which walks its children to attach click
		// listeners.
		addFragment(storeGoodsPicture);
		setIndicatorData(storeGoodsPicture);
		adapter.notifyDataSetChanged();
		setIndicator();
	}
	
	/**
	 * add Fragment to FragmentList
	 * @param storeGoodsPicture
	 */
	private void addFragment(StoreGoodsPicture storeGoodsPicture) {
		for (int i = 0; i < storeGoodsPicture.data.size(); i++) {
			GoodsPictureFragment fragment = new GoodsPictureFragment(storeGoodsPicture.data.get(i).shopPhotos);
			fragmentList.add(fragment);
		}
	}
	
	/**
	 * set indicator data
	 * @param storeGoodsPicture
	 */
	private void setIndicatorData(StoreGoodsPicture storeGoodsPicture) {
		for (int i = 0; i < storeGoodsPicture.data.size(); i++) {
			View view = View.inflate(this, R.layout.goods_picture_indicator, null);
			TextView tv_indicator = (TextView) view.findViewById(R.id.tv_indicator);
			tv_indicator.setText(storeGoodsPicture.data.get(i).name);
			// Width 0 with weight 1 makes every label share the row width equally; the divider
			// after each is 1 pixel wide and 50 high.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			TextView textView = new TextView(this);
			textView.setWidth(1);
			textView.setHeight(50);
			textView.setBackgroundColor(getResources().getColor(R.color.halving_line));
			ll_indicator.addView(view, params);
			ll_indicator.addView(textView);
		}
		// With a single category no underline is sized and its trailing divider stays.
		if (storeGoodsPicture.data.size()>1) {
			setIndecatorLine(ll_indicator, storeGoodsPicture.data.size());
		}
	}
	
	/**
	 * 加载指示线
	 * @param ll_indicator
	 * @param num
	 */
	private void setIndecatorLine(LinearLayout ll_indicator, int num) {
		// Drops the trailing divider: 3 categories give 6 children, leaving label, divider, label,
		// divider, label.
		ll_indicator.removeView(ll_indicator.getChildAt(ll_indicator.getChildCount()-1));
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080-pixel-wide screen with 3 categories gives 360, and the tab_line bitmap
		// is cropped from its top-left corner to 360 by 8.
		tabWidth = dm.widthPixels/num;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_line);
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, tabWidth, 8);
		img_tabLine.setImageBitmap(b);
	}

	/**
	 * 监听事件指定pos
	 *
	 */
	class GoodPictureOnclicListener implements View.OnClickListener{
		
		public int pos;		
		
		public GoodPictureOnclicListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// The false argument switches without the smooth scroll animation.
			viewPager.setCurrentItem(pos/2, false);
		}
		
	}
	
	class GoodsPictureOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			Matrix matrix = new Matrix();
			// Places the line at the current page's tab, then shifts it by the scroll fraction:
			// with tabWidth 360, position 1 and offset 0.5 it moves to 360 + 180 = 540.
			for (int i = 0; storeGoodsPicture!=null&&i < storeGoodsPicture.data.size(); i++) {
				if (position==i) {
					matrix.setTranslate(tabWidth*i  ,0);
				}
			}
			float t = tabWidth*positionOffset;
			matrix.postTranslate(t, 0);
			img_tabLine.setImageMatrix(matrix);
		}

		@Override
		public void onPageSelected(int position) {
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_back:
			finish();
			break;
		case R.id.rl_result:
			switchRequestResult(true, false);
			initData();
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
