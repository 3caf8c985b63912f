/*
 * Shows the detail page for one sold coupon, identified by the couponSellId extra, and lets the
 * user claim it, order it, share it, call the store or open the store and its branches. onCreate
 * binds the views, reads the id, wires the listeners and starts requestData. The JSON reply comes
 * back through requestCallBack into setData, which fills the page and keeps price, shop and text
 * fields for the click handlers. isRefresh is shared between the pull-to-refresh listener, the
 * retry tap and failToLoad, and decides whether a failed load replaces the page with an error
 * panel. A zero price switches the buy buttons from opening an order screen to a direct claim
 * request whose reply is handled by receiveRequestCallBack.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.BaseDomain;
import com.lanvimex.yuexianghui.domain.Coupon;
import com.lanvimex.yuexianghui.domain.CouponDetail;
import com.lanvimex.yuexianghui.domain.CouponSell;
import com.lanvimex.yuexianghui.domain.ShopCategory;
import com.lanvimex.yuexianghui.domain.ShopProductsItem;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.AnimateDownloadImageDisplayListener;
import com.lanvimex.yuexianghui.utils.ImageLoaderUtil;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.PhoneUtils;
import com.lanvimex.yuexianghui.view.PullToRefreshBase;
import com.lanvimex.yuexianghui.view.PullToRefreshScrollView;
import com.lanvimex.yuexianghui.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Static handle to the live screen. It is set in initView and cleared in onDestroy only while
	 * it still points at this object, so destroying an older screen does not clear the reference
	 * held for a newer one.
	 */
	public static CouponDetailActivity instance;
	private LinearLayout ll_coupon;
	private LinearLayout mFlowLayout;

	private ImageView img_shopImg;
	/**
	 * btn_buy and btn_buy_flow, like tv_price/tv_price_flow and tv_worth/tv_worth_flow, always
	 * receive the same text: one copy sits in the page body, the other in the rl_buy_flow layout
	 * that bindData hands to the scroll view.
	 */
	private TextView btn_buy;
	private TextView btn_buy_flow;
	private RelativeLayout rl_back;
	private ImageView ib_more;
	private TextView tv_line1;
	private LinearLayout ll_product;
	private TextView tv_share;
	private TextView tv_coupon_title;
	private TextView tv_business_name;
	private TextView tv_notification;
	private LinearLayout ll_content;
	private RelativeLayout rl_progressBar;
	private TextView tv_validday;
	private TextView tv_purpose;
	private TextView tv_description;
	private TextView tv_coupon_business_name;
	private TextView tv_more_store;
	private RelativeLayout rl_around_store_icon;
	private TextView tv_type;
	private TextView tv_price;
	private TextView tv_price_flow;
	// 通知
	private LinearLayout ll_notification;
	// 门店项
	private RelativeLayout rl_store_item;
	// 优惠简介
	private LinearLayout ll_purpose;
	// 购买须知
	private LinearLayout ll_description;
	// 结果
	private LinearLayout ll_result;
	// 结果图片
	private ImageView img_result;
	// 优惠图片
	private ImageView iv_coupon_icon;
	// 评论星级
	private RatingBar rb_score;
	// 评论数量
	private TextView tv_comment_num;
	// 水平滚动布局
	private HorizontalScrollView mHorizontalScrollView;
	private TextView tv_distance;
	// 水平滚动下面灰线
	private ImageView img_store_line;
	private LinearLayout ll_coupon_bg;

	// 原价
	private TextView tv_worth;
	// 已售数量
	private TextView tv_salesAmount;
	// 原价
	private TextView tv_worth_flow;
	private TextView tv_info_business_name;
	private TextView tv_info_address;
	// 优惠距离
	private TextView tv_information_distance;
	// 拨打电话
	private RelativeLayout rl_call;

	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * The inner scroll view of the pull-to-refresh wrapper, cast to its SDK9 subclass because
	 * bindData needs its listenerFlowViewScrollState method.
	 */
	private PullToRefreshScrollView.InternalScrollViewSDK9 mScrollView;
	private ProgressDialog progressDialog;

	// 优惠id
	private String couponSellId;
	// 屏幕宽
	private int mScreenWidth;
	/**
	 * Copied from the loaded detail in setData and forwarded to SubmitOrderActivity; a price of
	 * exactly 0.0 marks a free coupon and also selects the claim path in onClick.
	 */
	private double worth;
	private int surplusAmount;
	private double price;

	// 分享给朋友的内容
	private List<Map<String, String>> personShareMaps = new ArrayList<Map<String, String>>();
	// 分享给所有人的内容
	private List<Map<String, String>> allShareMaps = new ArrayList<Map<String, String>>();
	private Bitmap bitmap = null;
	/**
	 * These are filled by setData; until a load succeeds they stay null (logoUrl stays empty), and
	 * the share, store and call handlers use whatever they hold at that moment.
	 */
	private String storeName;
	private String couponTitle;
	private String shopId;
	private String phone;
	private String purpose;
	private String logoUrl = "";
	private String shopName;
	private AppContext appContext;
	private Animation anim_show;
	private Animation anim_hide;

	/**
	 * The order matters: initView must run first because every later step touches views, and
	 * initData must run before requestData because it reads couponSellId and loads the fade-in
	 * animation that setData uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		initView();
		initData();
		initListener();
		bindData();
		requestData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The same id is used in the detail URL path and post body, the share link, the claim
		// request, the success broadcast and the order intent.
		couponSellId = getIntent().getStringExtra("couponSellId");
		initScreenInfo();
		initShare();
		// anim_show fades the content in on its first display; anim_hide is loaded but not started
		// anywhere in this class.
		anim_show = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
		anim_hide = AnimationUtils.loadAnimation(this, R.anim.alpha_hide);
	}

	/**
	 * 初始化分享信息
	 */
	private void initShare() {
		// Each share list ends up holding exactly one map with a content text and flag "1", passed
		// unchanged to ShareDialog.
		Map<String, String> personData = new HashMap<String, String>();
		Map<String, String> allData = new HashMap<String, String>();
		personData.put("content", "刚在悦享惠上发现了一张极品优惠券，感觉你用的上，免费领取即可到店使用。分享给你！");
		personData.put("flag", "1");

		allData.put("content", "刚在悦享惠上发现了一张极品优惠券，感觉大家用的上，免费领取即可到店使用。分享给各位！");
		allData.put("flag", "1");

		personShareMaps.add(personData);
		allShareMaps.add(allData);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// instance and appContext are taken here, before any view lookup, so that requestData and
		// the claim request can reach the shared user and location data.
		instance = this;
		appContext = AppContext.instance;
		ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
		mFlowLayout = (LinearLayout) findViewById(R.id.rl_buy_flow);
		img_shopImg = (ImageView) findViewById(R.id.img_shopImg);
		btn_buy = (TextView) findViewById(R.id.btn_buy);
		btn_buy_flow = (TextView) findViewById(R.id.btn_buy_flow);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		ib_more = (ImageView) findViewById(R.id.ib_more);
		tv_line1 = (TextView) findViewById(R.id.tv_line1);
		ll_product = (LinearLayout) findViewById(R.id.ll_product);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_coupon_title = (TextView) findViewById(R.id.tv_coupon_title);
		tv_business_name = (TextView) findViewById(R.id.tv_business_name);
		tv_notification = (TextView) findViewById(R.id.tv_notification);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		rl_progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);
		tv_validday = (TextView) findViewById(R.id.tv_validday);
		tv_purpose = (TextView) findViewById(R.id.tv_purpose);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_coupon_business_name = (TextView) findViewById(R.id.tv_coupon_business_name);
		tv_more_store = (TextView) findViewById(R.id.tv_more_store);
		rl_around_store_icon = (RelativeLayout) findViewById(R.id.rl_around_store_icon);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price_flow = (TextView) findViewById(R.id.tv_price_flow);
		ll_notification = (LinearLayout) findViewById(R.id.ll_notification);
		rl_store_item = (RelativeLayout) findViewById(R.id.rl_store_item);
		ll_purpose = (LinearLayout) findViewById(R.id.ll_purpose);
		ll_description = (LinearLayout) findViewById(R.id.ll_description);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		img_result = (ImageView) findViewById(R.id.img_result);
		iv_coupon_icon = (ImageView) findViewById(R.id.iv_coupon_icon);
		rb_score = (RatingBar) findViewById(R.id.rb_score);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		ll_product = (LinearLayout) findViewById(R.id.ll_product);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		img_store_line = (ImageView) findViewById(R.id.img_store_line);
		ll_coupon_bg = (LinearLayout) findViewById(R.id.ll_coupon_bg);
		tv_worth = (TextView) findViewById(R.id.tv_worth);
		tv_salesAmount = (TextView) findViewById(R.id.tv_salesAmount);
		tv_worth_flow = (TextView) findViewById(R.id.tv_worth_flow);
		tv_info_business_name = (TextView) findViewById(R.id.tv_info_business_name);
		tv_info_address = (TextView) findViewById(R.id.tv_info_address);
		tv_information_distance = (TextView) findViewById(R.id.tv_information_distance);
		rl_call = (RelativeLayout) findViewById(R.id.rl_call);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// getRefreshableView returns the wrapped scroll view; the cast only holds if the layout's
		// PullToRefreshScrollView builds its SDK9 inner view.
		mScrollView = (PullToRefreshScrollView.InternalScrollViewSDK9) mPullRefreshScrollView.getRefreshableView();
		progressDialog = new ProgressDialog(this);
	}

	/**
	 * 初始化点击监听
	 */
	private void initListener() {
		btn_buy.setOnClickListener(this);
		btn_buy_flow.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		rl_around_store_icon.setOnClickListener(this);
		rl_store_item.setOnClickListener(this);
		ll_result.setOnClickListener(this);
		rl_call.setOnClickListener(this);
		mPullRefreshScrollView.setOnRefreshListener(onRefreshListener);
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		tv_line1.setVisibility(View.GONE);
		// Registers ll_coupon together with the flow layout on the scroll view, then resets the
		// scroll position to the top.
		mScrollView.listenerFlowViewScrollState(ll_coupon, mFlowLayout);
		mScrollView.scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry after a failed first load: the spinner replaces the error panel, and isRefresh is
		// cleared so that another failure shows the error panel again.
		case R.id.ll_result:
			rl_progressBar.setVisibility(View.VISIBLE);
			ll_result.setVisibility(View.GONE);
			isRefresh = false;
			requestData();
			break;
		case R.id.tv_share:
			// The share link is built from shopId and couponSellId; if tapped before a load,
			// storeName is null and logoUrl is empty.
			ShareDialog dialog = new ShareDialog(this, R.style.MyDialog, storeName, logoUrl,
					"http://www.coupon-app.example/app-api/yuekemeng-manage/wap/coupon?shopId=" + shopId
							+ "&couponId=" + couponSellId, personShareMaps,
					allShareMaps, bitmap);
			dialog.show();
			break;
		case R.id.btn_buy:
		case R.id.btn_buy_flow:
			// Free coupons are claimed directly, but only with a non-empty token; otherwise the
			// quick-login screen opens. Before the first successful load price is still 0.0, so
			// this branch is taken then too.
			if (price == 0.0) {
				if (isLogin()) {
					receiveCoupon();
				} else {
					Intent intent = new Intent(CouponDetailActivity.this, QuickLoginActivity.class);
					startActivity(intent);
				}

			} else {
				// A paid coupon opens the order screen, carrying the price, stock, original value
				// and texts that setData stored.
				Intent intent = new Intent(this, SubmitOrderActivity.class);
				intent.putExtra("worth", worth);
				intent.putExtra("surplusAmount", surplusAmount);
				intent.putExtra("price", price);
				intent.putExtra("couponSellId", couponSellId);
				intent.putExtra("couponTitle", couponTitle);
				intent.putExtra("purpose", purpose);
				intent.putExtra("storeName", storeName);
				startActivity(intent);
			}
			break;
		case R.id.rl_call:
			call();
			break;
		case R.id.rl_store_item:
			// The store page opens only after shopId was set by a successful load; before that the
			// tap does nothing.
			if (!TextUtils.isEmpty(shopId)) {
				Intent intent1 = new Intent(this, StoreDetailsActivity.class);
				intent1.putExtra("shopId", shopId);
				intent1.putExtra("shopName", shopName);
				startActivity(intent1);
			}
			break;
		case R.id.rl_around_store_icon:
			Intent intent = new Intent(this, CityBranchActivity.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case R.id.rl_back:
			finish();
			break;
		}

	}

	/**
	 * 拨打电话
	 */
	private void call() {
		// phone was trimmed in setData before it is stored here.
		PhoneUtils.call(this, phone);
	}

	/**
	 * 领取优惠券
	 */
	private void receiveCoupon() {
		// The waiting dialog is shown before the request and dismissed in both callback branches.
		showWaitingDialog();
		User user = appContext.getCurrentUser();
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", getToken());
		// The post carries the session token as "t", the value from LoginMark as "c", the user's
		// account as mobileNumber, and the coupon id.
		map.put("c", LoginMark.getExamineTokenLegal());
		map.put("mobileNumber", user.account);
		map.put("couponSellId", couponSellId);
		map.put("userSource", "Android");
		NetUtils.getInstance().httpPost("https://www.coupon-app.example/app-api/api/coupon/receive", map,
				receiveRequestCallBack);
	}

	/**
	 * 显示等待框
	 */
	private void showWaitingDialog() {
		progressDialog.setMessage("领取中，请稍后...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	// 领取优惠券请求回调
	private RequestCallBack<String> receiveRequestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			// Also reached from onSuccess when the reply is not valid JSON, which is why both
			// arguments may be null.
			progressDialog.dismiss();
			Toast.makeText(CouponDetailActivity.this, "网络出错，请重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Dismissed first, so every outcome below, including a parse failure, closes the
			// waiting dialog exactly once.
			progressDialog.dismiss();
			BaseDomain receiveResult;
			try {
				receiveResult = new Gson().fromJson(responseInfo.result, BaseDomain.class);
			} catch (JsonSyntaxException e) {
				onFailure(null, null);
				return;
			}
			// The code string selects the outcome: SUCCESS confirms and broadcasts, BUSINESS_ERROR
			// shows the server's msg, EXCEPTION shows a generic error, INVALID_SESSION opens
			// login; any other code produces no visible reaction.
			if ("SUCCESS".equals(receiveResult.code)) {
				Toast.makeText(CouponDetailActivity.this, "领取成功!", Toast.LENGTH_SHORT).show();
				// Receivers registered for this action get amount 1 and the coupon id, letting
				// other screens add one to that coupon's count.
				Intent intent = new Intent("LANVIMEX.UPDATE.COUPON.AMOUNT");
				intent.putExtra("amount", 1);
				intent.putExtra("couponSellId", couponSellId);
				sendBroadcast(intent);
			} else if ("BUSINESS_ERROR".equals(receiveResult.code)) {
				Toast.makeText(CouponDetailActivity.this, receiveResult.msg, Toast.LENGTH_SHORT).show();
			} else if ("EXCEPTION".equals(receiveResult.code)) {
				Toast.makeText(CouponDetailActivity.this, "数据出错，请重试", Toast.LENGTH_SHORT).show();
			} else if ("INVALID_SESSION".equals(receiveResult.code)) {
				Intent intent = new Intent(CouponDetailActivity.this, QuickLoginActivity.class);
				startActivity(intent);
			}

		}
	};

	// 获取屏幕宽度
	private void initScreenInfo() {
		// Reads the default display's width in pixels into mScreenWidth.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
	}

	/** 下拉刷新监听 */
	private PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Marks the load as a pull refresh so that a failure keeps the current content instead
			// of swapping in the error panel.
			isRefresh = true;
			requestData();
		}
	};

	// 是否为下拉刷新
	private boolean isRefresh = false;

	// 加载网络数据
	private void requestData() {
		// Besides the id in the URL path, the body sends the id and the current city's latitude
		// and longitude, which the server uses for the distance texts shown in setData.
		Map<String, String> map = new HashMap<String, String>();
		map.put("couponSellId", couponSellId);
		map.put("currentLatitude", String.valueOf(appContext.cityLoc.latitude));
		map.put("currentLongitude", String.valueOf(appContext.cityLoc.longtitude));
		NetUtils.getInstance().httpPost("http://www.coupon-app.example/app-api/api/coupon/sell/" + couponSellId, map,
				requestCallBack);
	}

	// 请求回调
	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			// Both branches end the pull indicator first, whether or not the load was started by a
			// pull.
			mPullRefreshScrollView.onRefreshComplete();
			failToLoad();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mPullRefreshScrollView.onRefreshComplete();
			setData(responseInfo.result);
		}
	};

	// 加载失败时
	protected void failToLoad() {
		// On a pull refresh the visible page is left untouched; only a first load or a retry hides
		// the spinner and shows the offline image, which can be tapped to retry.
		if (!isRefresh) {
			rl_progressBar.setVisibility(View.GONE);
			ll_result.setVisibility(View.VISIBLE);
			img_result.setBackgroundResource(R.drawable.off_net);
		}

	}

	/**
	 * 设置数据
	 * 
	 * @param data 优惠详情的JSON
	 */
	protected void setData(String data) {
		CouponDetail couponDetail;
		try {
			// Malformed JSON is treated the same as a network failure; a reply whose data is null
			// leaves the page as it is.
			couponDetail = new Gson().fromJson(data, CouponDetail.class);
		} catch (JsonSyntaxException e) {
			failToLoad();
			return;
		}
		CouponSell couponSell = couponDetail.data;
		if (couponSell != null) {
			Coupon coupon = couponSell.coupon;
			// A coupon without a shops list is treated as no longer on sale: a toast appears and
			// finishRunnable closes the screen 500 ms later.
			if (coupon.shops == null) {
				Toast.makeText(this, "此券已停售", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(finishRunnable, 500);
			} else {
				// Only the first store in the list is shown and used for shopId, phone, logo and
				// products.
				Store store = coupon.shops.get(0);
				rl_progressBar.setVisibility(View.GONE);
				// The fade runs only when the content was hidden, so a pull refresh updates text
				// in place without fading again.
				if (ll_content.getVisibility() == View.GONE) {
					ll_content.startAnimation(anim_show);
				}
				ll_content.setVisibility(View.VISIBLE);
				tv_coupon_title.setText(coupon.title);
				couponTitle = coupon.title;
				storeName = store.name;
				// 店铺名称
				tv_business_name.setText(store.name);

				// 售价
				if (couponSell.price == 0.0) {
					// For example price 0.0 shows the free text, while price 12.5 shows "￥"
					// followed by the server's priceShow string, not the number itself.
					tv_price.setText("免费领取");
					tv_price_flow.setText("免费领取");
				} else {
					tv_price.setText("￥" + couponSell.priceShow);
					tv_price_flow.setText("￥" + couponSell.priceShow);
				}
				shopName = store.name;
				tv_business_name.setText(store.name);
				tv_info_business_name.setText(store.name);
				tv_coupon_business_name.setText(store.name);
				// 有效天数
				tv_validday.setText(coupon.validDay + "天后过期");
				// 门店id
				shopId = store.shopId;
				// These fields are what onClick reads; the buy buttons take the free or order path
				// according to this price.
				this.price = couponSell.price;
				this.surplusAmount = couponSell.surplusAmount;
				this.worth = coupon.worth;
				// store.phone is trimmed before storing, so a null phone would fail here and stop
				// filling the rest of the page.
				phone = store.phone.trim();

				// 已售
				tv_salesAmount.setText("已售:" + couponSell.salesAmount);
				// 原价
				tv_worth.setText(coupon.worthShow + "元");
				tv_worth_flow.setText(coupon.worthShow + "元");
				// setFlags replaces the paint's flags with the strike-through flag, drawing the
				// original price crossed out.
				tv_worth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tv_worth_flow.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

				int branchesNumber = store.branchesNumber;
				// For three branches the text reads "全部3家分店"; with one branch or fewer the whole
				// branches entry is hidden.
				if (branchesNumber > 1) {
					tv_more_store.setText("全部" + branchesNumber + "家分店");
				} else {
					rl_around_store_icon.setVisibility(View.GONE);
				}
				// Joins the sub-tag names with "、": tags A, B, C give "A、B、C"; an empty list
				// leaves the type text empty.
				int size = store.categorySubTags.size();
				StringBuffer shopType = new StringBuffer();
				for (int i = 0; i < size; i++) {
					ShopCategory shopCategory = store.categorySubTags.get(i);
					String name = shopCategory.name;
					if (i == 0) {
						shopType.append(name);
					} else {
						shopType.append("、" + name);
					}
				}
				tv_type.setText(shopType.toString());

				if (!TextUtils.isEmpty(coupon.notification)) {
					tv_notification.setText(coupon.notification);
				} else {
					ll_notification.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(coupon.purpose)) {
					purpose = coupon.purpose;
				} else {
					purpose = "暂无优惠信息";
				}
				tv_purpose.setText(purpose);
				if (!TextUtils.isEmpty(coupon.buyInstruction)) {
					tv_description.setText(coupon.buyInstruction);
				} else {
					ll_description.setVisibility(View.GONE);
				}
				if (this.price == 0.0) {
					btn_buy.setText("立即领取");
					btn_buy_flow.setText("立即领取");
				}
				String imageUrl = store.logo;
				ImageLoader.getInstance().displayImage(imageUrl, img_shopImg, ImageLoaderUtil.getOptions(),
						new AnimateDownloadImageDisplayListener());
				ImageLoader.getInstance().displayImage(imageUrl, iv_coupon_icon, ImageLoaderUtil.getOptions(),
						new AnimateDownloadImageDisplayListener());
				logoUrl = imageUrl;
				float score = 0f;
				try {
					// score is turned into a string first, so a value that does not parse
					// (including "null") leaves the rating at 0.
					score = Float.parseFloat(store.score + "");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				rb_score.setRating(score);

				tv_comment_num.setText(store.commentCount + "评价");

				tv_distance.setText(store.distanceShow);
				tv_information_distance.setText(store.distanceShow);

				if (store.shopProducts == null) {
					mHorizontalScrollView.setVisibility(View.GONE);
					img_store_line.setVisibility(View.GONE);
					Log.e("", "无数据");
				} else {
					// 最多显示10个商品，刷新时先清掉上次的
					ll_product.removeAllViews();
					// The loop stops when i reaches 10, so at most indices 0 to 9, ten products,
					// are added; each view gets its own listener holding its item.
					for (int i = 0; i < store.shopProducts.size(); i++) {
						if (i == 10) {
							break;
						}
						View view = View.inflate(this, R.layout.activity_index_gallery_item, null);
						ImageView imageView = (ImageView) view.findViewById(R.id.tv_shop_item_goods_img);
						TextView name = (TextView) view.findViewById(R.id.tv_shop_item_goods_name);
						TextView price = (TextView) view.findViewById(R.id.tv_shop_item_goods_price);
						ImageLoader.getInstance().displayImage(store.shopProducts.get(i).productImage, imageView,
								ImageLoaderUtil.getOptions(), new AnimateDownloadImageDisplayListener());
						name.setText(store.shopProducts.get(i).productName);
						price.setText("￥" + store.shopProducts.get(i).discountPriceShow);
						ll_product.addView(view);
						view.setOnClickListener(new ProductsOnclickListener(store.shopProducts.get(i)));
					}
				}
				tv_info_address.setText(store.address);
				// Applied last, after all text is set, so the background matches this coupon's
				// type.
				setCouponColor(coupon.couponTypeId);
			}
		}
	}

	// 结束
	private Runnable finishRunnable = new Runnable() {

		@Override
		public void run() {
			finish();
		}
	};

	// 按优惠券类型设置背景
	private void setCouponColor(int couponTypeId) {
		// Types 1 and 3 get the red and yellow backgrounds, 2 and 4 both get blue; any other value
		// keeps the layout's own background.
		switch (couponTypeId) {
		case 1:
			ll_coupon_bg.setBackgroundResource(R.drawable.coupon_red_new);
			break;
		case 2:
			ll_coupon_bg.setBackgroundResource(R.drawable.coupon_blue_new);
			break;
		case 3:
			ll_coupon_bg.setBackgroundResource(R.drawable.coupon_yellow_new);
			break;
		case 4:
			ll_coupon_bg.setBackgroundResource(R.drawable.coupon_blue_new);
			break;

		default:
			break;
		}

	}

	/**
	 * 显示商品详情
	 * 
	 * @param shopProductsItem 要显示的商品
	 */
	private void showProductDetail(ShopProductsItem shopProductsItem) {
		// Builds a dialog with the product's image, name, discount price and description; tapping
		// outside closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.show_product_detail, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_goods_img);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		tv_detail.setText("简述：" + shopProductsItem.description);
		tv_price.setText("价格:￥" + shopProductsItem.discountPriceShow);
		tv_name.setText(shopProductsItem.productName);
		ImageLoader.getInstance().displayImage(shopProductsItem.productImage, imageView, ImageLoaderUtil.getOptions(),
				new AnimateDownloadImageDisplayListener());
		AlertDialog dialog = builder.create();
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Set after show() so the window already exists; the dialog is widened to the full display
		// width.
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
	}

	// 展示商品详情监听
	private class ProductsOnclickListener implements View.OnClickListener {
		/**
		 * Holds the product for one gallery view, so each tap opens the detail of the item that
		 * view was built from.
		 */
		public ShopProductsItem shopProductsItem;

		public ProductsOnclickListener(ShopProductsItem shopProductsItem) {
			this.shopProductsItem = shopProductsItem;
		}

		@Override
		public void onClick(View v) {
			showProductDetail(shopProductsItem);
		}
	}

	/**
	 * 判断是否登录
	 */
	private boolean isLogin() {
		// Logged in means only that the current user's token is non-empty; it is not checked with
		// the server here.
		String token = getToken();
		if (!TextUtils.isEmpty(token)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取token
	 */
	private String getToken() {
		// Reads the token from the shared AppContext user, which receiveCoupon and isLogin both
		// rely on.
		return appContext.getCurrentUser().token;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// StatService page statistics are reported in matching onResume and onPause pairs.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed screen must not be finished again from the payment path
		if (instance == this) {
			instance = null;
		}
	}

}
