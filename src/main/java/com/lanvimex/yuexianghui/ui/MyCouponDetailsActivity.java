/*
 * Shows the details of one coupon the user owns and lets them open its QR code, view the store,
 * browse its products, call the store or sell the coupon. onCreate reads the list position, coupon
 * id and spent flag from the launching intent and sets up the screen. It then requests the details
 * over HTTP, sending the user's token, a check value and the current city location. On success,
 * boundData parses the JSON and fills the views; on failure, a retry panel appears. promotionCode,
 * shopId, storeName, phoneNumber and couponSellId are set only in boundData, so click handlers see
 * their empty defaults until a fetch succeeds.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.MyCouponDetails;
import com.lanvimex.yuexianghui.domain.MyCouponDetailsData;
import com.lanvimex.yuexianghui.domain.MyCouponItem;
import com.lanvimex.yuexianghui.domain.MyCouponSell;
import com.lanvimex.yuexianghui.domain.ShopCategory;
import com.lanvimex.yuexianghui.domain.ShopProductsItem;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.AnimateDownloadImageDisplayListener;
import com.lanvimex.yuexianghui.utils.ImageLoaderUtil;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.PhoneUtils;
import com.lanvimex.yuexianghui.utils.ToastUtil;
import com.lanvimex.yuexianghui.view.CircularImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券详情
 */
public class MyCouponDetailsActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Prefix for the QR code text; onClick appends promotionCode, so a code "ABC" becomes this
	 * prefix followed by ABC.
	 */
	private String qrCode = "yxh://coupon/"; // 二维码跳转
	private String promotionCode = "";
	private String userCouponId = "";
	private TextView btn_sell; // 卖出
	private TextView tv_call; // 拨打电话
	private TextView tv_price; // 优惠券价格
	private TextView btn_donate; // 赠送
	private LinearLayout llyout_produce_qrcode;
	private LinearLayout ll_coupon_bg;
	private ScrollView sv_content; // 内容
	private ImageView iv_erweima;
	private ImageView ib_more;
	private TextView tv_coupon_title; // 优惠券标题
	private TextView tv_coupon_business_name; // 优惠券商家名字
	private TextView tv_shop_name; // 优惠券商家名字
	private TextView tv_deadline; // 优惠券有效期
	private TextView tv_distance;
	private TextView tv_coupon_distance;
	private TextView tv_original_price; // 优惠大礼包原价
	private TextView tv_coupon_code; // 优惠券码
	private TextView tv_coupon_details;
	private TextView tv_source; // 优惠券来源
	private TextView tv_buy_price; // 优惠券价格
	private TextView tv_buy_time; // 购买时间
	private TextView tv_notice;// 使用须知
	private TextView tv_worth; // 价值
	private TextView tv_business_name; // 商家名称
	private TextView tv_see_more; // 查看全部优惠商品
	private RelativeLayout rl_back;
	private RelativeLayout rl_store_details;
	private RelativeLayout rl_notice_for_use; // 不显示使用须知
	private RelativeLayout rl_coupon_details; // 优惠详情
	 private LinearLayout ll_result;
	 private TextView tv_result;
	 private ImageView img_result;
	 private RelativeLayout rl_progressBar;
	private CircularImage img_shopImg; // 店铺logo
	private ImageView iv_coupon_icon; // 优惠券图标
	private RatingBar rb_score; // 商家评分
	private TextView tv_comment_num; // 商家评论人数
	private TextView tv_type; // 业务分类
	private TextView tv_more_store; // 总店
	private TextView tv_store_address; // 总店地址
	private ImageView iv_around_store_icon;
	private LinearLayout llyout_area1;
	private LinearLayout llyout_coupon_code;
	private LinearLayout ll_gallery;
	private View tv_line1;

	private Intent intent;

	private AppContext appContext;
	private double currentLatitude, currentLongitude;

	/**
	 * Starts as an empty object and is replaced by the parsed response in boundData.
	 */
	private MyCouponDetails myCouponDetails = new MyCouponDetails();

	/**
	 * Taken from the "position" extra, default 0; only setCouponBackground reads it.
	 */
	private int positon = 0;
	private String couponSellId = "";
	private String shopId = "";

	/**
	 * Read from the extra key "isYetSpnent", spelled as the sender must use it, default false.
	 */
	private boolean isYetSpent = false;
	
	private String phoneNumber = "";
	private String storeName = "";

	/**
	 * initView must run first because it assigns every view and reads the intent extras the next
	 * calls use. getNetData runs last because its callbacks touch views that must already exist.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon_details_new);
		initView();
		setCouponBackground();
		judgeIsYetSpent();
		registerListener();
		getNetData();
	}

	/**
	 * 已使用的优惠券隐藏券码和操作区域
	 */
	private void judgeIsYetSpent() {
		// Spent coupons hide the code block and the action area; boundData hides the same two
		// views for expired coupons, and nothing in this class shows them again.
		if (isYetSpent) {
			llyout_coupon_code.setVisibility(View.GONE);
			llyout_area1.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据列表位置轮换优惠券背景
	 */
	private void setCouponBackground() {
		// Backgrounds rotate by list position: 1 gives 0 (red), 2 gives 1 (blue), 3 gives 2
		// (yellow), 4 gives 0 again. The default 0 gives -1 in Java's remainder, which matches no
		// case, so the layout's own background stays.
		int p = (positon - 1) % 3;
		switch (p) {
		case 0:
			ll_coupon_bg.setBackgroundResource(R.drawable.coupon_red_new);
			break;
		case 1:
			ll_coupon_bg.setBackgroundResource(R.drawable.coupon_blue_new);
			break;
		case 2:
			ll_coupon_bg.setBackgroundResource(R.drawable.coupon_yellow_new);
			break;
		}
	}

	/**
	 * 网络请求 功能：获取优惠券详情
	 */
	private void getNetData() {
		// userCouponId comes from the intent; if that extra is absent, getStringExtra returns null
		// and the concatenation appends the text null.
		String url = "https://api.coupon-app.example/app-api/api/my-coupon/" + userCouponId;
		String token = AppContext.instance.getCurrentUser().token;
		String c = LoginMark.getExamineTokenLegal();
		/** 请求参数 */
		Map<String, String> map = new HashMap<String, String>();
		// 获取当前的经纬度
		currentLatitude = appContext.cityLoc.latitude;
		// The location comes from the app-wide city location and is sent as text by string
		// concatenation, e.g. 31.23 becomes "31.23".
		currentLongitude = appContext.cityLoc.longtitude;
		map.put("t", token);
		map.put("c", c);
		map.put("currentLatitude", currentLatitude + "");
		map.put("currentLongitude", currentLongitude + "");

		NetUtils.getInstance().httpGet(url, map, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The spinner is hidden and the content shown before parsing, so the scroll view
				// is visible while boundData fills it.
				rl_progressBar.setVisibility(View.GONE);
				sv_content.setVisibility(View.VISIBLE);
				String res = responseInfo.result;
				//绑定数据
				boundData(res);
			}

			@Override
			public void onFailure(HttpException httpException, String msg) {
				// The failure panel doubles as the retry button: clicking ll_result in onClick
				// shows the spinner again, hides this panel and calls getNetData once more.
				rl_progressBar.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				img_result.setBackgroundResource(R.drawable.off_net);
				tv_result.setText("网络出错，请点击重试");
			}
		});
	}

	/**
	 * 绑定数据 功能：绑定优惠券详情数据
	 *             注：以下用法是为了防止出现空指针异常，不要轻易修改以下代码。
	 */
	private void boundData(String res) {
		// Each level of the response (data, couponSell, coupon, store) starts as an empty object
		// and is replaced only when present, so later field reads use default field values instead
		// of the missing parts.
		Gson gson = new Gson();
		myCouponDetails = gson.fromJson(res, MyCouponDetails.class);
		MyCouponDetailsData data = new MyCouponDetailsData();
		if (myCouponDetails.data != null) {
			data = myCouponDetails.data;
		}
		MyCouponSell couponSell = new MyCouponSell();
		MyCouponItem coupon = new MyCouponItem();
		// couponSellId is assigned only here, so sellCoupon uses an empty id unless the response
		// contained a couponSell.
		if(data.couponSell != null){
			couponSell = data.couponSell;
			coupon = data.couponSell.coupon;
			// 卖出用的售卖Id
			couponSellId = data.couponSell.couponSellId;
		}
		// 优惠券标题
		tv_coupon_title.setText(coupon.title);
		// 优惠券有效期天数
		String vaildDay = data.remainingDays;
		// remainingDays arrives as text. Empty gives a blank label, "3" gives "3天后到期", and "-1"
		// marks the coupon expired and hides the code and action areas, as judgeIsYetSpent does
		// for spent coupons.
		if(TextUtils.isEmpty(vaildDay)){
			tv_deadline.setText("");
		}else if(Integer.parseInt(vaildDay) >= 0){
			tv_deadline.setText(vaildDay + "天后到期");
		}else{
			tv_deadline.setText("已过期");
			llyout_coupon_code.setVisibility(View.GONE);
			llyout_area1.setVisibility(View.GONE);
		}

		// 优惠券的现价或者免费领取
		if (couponSell.price == 0) {
			tv_price.setText("免费领取");
		} else {
			tv_price.setText("￥" + couponSell.priceShow);
		}
		// 优惠大礼包的价值 == 原价
		tv_worth.setText("￥" + coupon.worthShow);
		// 原价==附加的价值
		tv_original_price.setText("￥" + coupon.worthShow);
		// Strikes through the original price so it reads as a struck-out worth next to the current
		// price.
		tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// 优惠券购买的价格
		tv_buy_price.setText("￥" + couponSell.priceShow);
		// 优惠券码
		promotionCode = data.promotionCode;
		// The same code is kept in promotionCode for building the QR text on click.
		tv_coupon_code.setText(data.promotionCode);
		// 优惠券来源
		tv_source.setText(data.sourceShow);
		// 购买时间
		tv_buy_time.setText(data.creationTimeShow);
		// 使用须知
		String notice = coupon.buyInstruction;
		// With no usage instructions, the whole notice section is hidden instead of showing an
		// empty label.
		if (TextUtils.isEmpty(notice)) {
			rl_notice_for_use.setVisibility(View.GONE);
		} else {
			tv_notice.setText(notice);
		}
		// 商家信息
		Store store = new Store();
		// Only the first shop in the coupon's list is shown; with none, the empty Store leaves
		// names, address and phone at their defaults.
		if (coupon.shops != null && coupon.shops.size() > 0) {
			store = coupon.shops.get(0);
		}
		// 优惠券商家名字
		tv_coupon_business_name.setText(store.name);
		// 商家名字
		tv_business_name.setText(store.name);
		// The same store name fills three labels in different parts of the layout.
		tv_shop_name.setText(store.name);
		// 商家名称
		storeName = store.name;
		// 选中的优惠券的详情
		String couponDetails = coupon.purpose;
		if (TextUtils.isEmpty(couponDetails)) {
			tv_coupon_details.setText("暂无相关优惠信息。");
		} else {
			tv_coupon_details.setText(couponDetails);
		}

		// 商家Id
		shopId = store.shopId;
		// 显示商家logo
		ImageLoader.getInstance().displayImage(store.logo, img_shopImg);
		ImageLoader.getInstance().displayImage(store.logo, iv_coupon_icon);
		// 设置分数
		float score = 0;
		try {
			// The score is turned into text and then parsed, which works whatever the field's
			// type; if parsing fails, the rating stays 0.
			score = Float.parseFloat(store.score + "");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		rb_score.setRating(score);
		// 设置评论个数
		tv_comment_num.setText(store.commentCount + "评论");
		// 设置商家分类
		List<ShopCategory> categorySubTags = store.categorySubTags;
		// Category names are joined with "、": tags A and B give "A、B", and no tags leave the label
		// empty.
		String type = "";
		if (categorySubTags != null) {
			for (int i = 0; i < categorySubTags.size(); i++) {
				ShopCategory shopCategory = categorySubTags.get(i);
				if(TextUtils.isEmpty(type)){
					type = type + shopCategory.name;
				}else{
					type = type + "、" + shopCategory.name;
				}
			}
		}
		tv_type.setText(type);
		// A positive branch count shows, e.g., "全国5家分店"; zero or less hides both the text and its
		// icon.
		if (store.branchesNumber > 0) {
			tv_more_store.setText("全国" + store.branchesNumber + "家分店");
		} else {
			tv_more_store.setVisibility(View.GONE);
			iv_around_store_icon.setVisibility(View.GONE);
		}
		// 距离
		tv_distance.setText(store.distanceShow);
		tv_coupon_distance.setText(store.distanceShow);
		// 商家地址
		tv_store_address.setText(store.address);
		// Kept for the call button; it stays empty until a store with a phone is loaded.
		phoneNumber = store.phone;
		// 商场展示的商品的图片
		if (store.shopProducts == null || store.shopProducts.size() == 0) {
			tv_see_more.setVisibility(View.GONE);
			tv_line1.setVisibility(View.GONE);
		} else {
			initGoodsImg(store.shopProducts);
		}
	}

	/**
	 * 注册监听器 功能：为控件注册监听器
	 */
	private void registerListener() {
		// 返回
		rl_back.setOnClickListener(this);
		// 二维码
		llyout_produce_qrcode.setOnClickListener(this);
		// 赠送
		btn_donate.setOnClickListener(this);
		// 卖出
		btn_sell.setOnClickListener(this);
		// 点击重试
		ll_result.setOnClickListener(this);
		// 商家详情
		rl_store_details.setOnClickListener(this);
		// 更多产品
		tv_see_more.setOnClickListener(this);
		// 拨打电话
		tv_call.setOnClickListener(this);
	}

	/**
	 * 初始化视图 功能：实例化需要用到的view
	 */
	private void initView() {
		// Besides finding views, initView reads the intent extras, so it must run before
		// setCouponBackground and judgeIsYetSpent.
		appContext = AppContext.instance;
		intent = getIntent();
		positon = intent.getIntExtra("position", 0);
		userCouponId = intent.getStringExtra("userCouponId");
		isYetSpent = intent.getBooleanExtra("isYetSpnent", false);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		// 优惠券价格
		tv_price = (TextView) findViewById(R.id.tv_price);
		// 赠送
		btn_donate = (TextView) findViewById(R.id.btn_donate);
		// 卖出
		btn_sell = (TextView) findViewById(R.id.btn_sell);
		// 生成二维码
		llyout_produce_qrcode = (LinearLayout) findViewById(R.id.llyout_produce_qrcode);
		// 背景图片
		ll_coupon_bg = (LinearLayout) findViewById(R.id.ll_coupon_bg);
		// 二维码
		iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
		// 更多按钮，不显示
		ib_more = (ImageView) findViewById(R.id.ib_more);
		// The more button is hidden on this screen and gets no listener.
		ib_more.setVisibility(View.GONE);
		// 优惠券标题
		tv_coupon_title = (TextView) findViewById(R.id.tv_coupon_title);
		// 优惠券商家名字
		tv_coupon_business_name = (TextView) findViewById(R.id.tv_coupon_business_name);
		// 优惠券有效期
		tv_deadline = (TextView) findViewById(R.id.tv_deadline);
		// 优惠券距离
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		// 优惠大礼包原价
		tv_original_price = (TextView) findViewById(R.id.tv_original_price);
		// 优惠券码
		tv_coupon_code = (TextView) findViewById(R.id.tv_coupon_code);
		// 优惠券来源
		tv_source = (TextView) findViewById(R.id.tv_source);
		// 优惠券价格
		tv_buy_price = (TextView) findViewById(R.id.tv_buy_price);
		// 购买时间
		tv_buy_time = (TextView) findViewById(R.id.tv_buy_time);
		// 使用须知
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		// 优惠券的价值
		tv_worth = (TextView) findViewById(R.id.tv_worth);
		// 商家名称
		tv_business_name = (TextView) findViewById(R.id.tv_business_name);
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		 rl_progressBar = (RelativeLayout)findViewById(R.id.rl_progressBar);
		img_result = (ImageView)findViewById(R.id.img_result);
		 tv_result = (TextView) findViewById(R.id.tv_result);
		tv_coupon_details = (TextView) findViewById(R.id.tv_coupon_details1);
		// 店铺logo
		img_shopImg = (CircularImage) findViewById(R.id.img_shopImg);
		// 进入商家详情
		rl_store_details = (RelativeLayout) findViewById(R.id.rl_store_details);
		// 不显示使用须知
		rl_notice_for_use = (RelativeLayout) findViewById(R.id.rl_notice_for_use);
		// 优惠详情
		rl_coupon_details = (RelativeLayout) findViewById(R.id.rl_coupon_details);
		// 优惠券图标
		iv_coupon_icon = (ImageView) findViewById(R.id.iv_coupon_icon);
		// 商家评分
		rb_score = (RatingBar) findViewById(R.id.rb_score);
		// 商家评论人数
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		// 业务分类
		tv_type = (TextView) findViewById(R.id.tv_type);
		// 总店
		tv_more_store = (TextView) findViewById(R.id.tv_more_store);

		// 优惠券码

		llyout_coupon_code = (LinearLayout) findViewById(R.id.llyout_coupon_code);
		ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
		llyout_area1 = (LinearLayout) findViewById(R.id.llyout_area1);
		// 查看更多商品
		tv_see_more = (TextView) findViewById(R.id.tv_see_more);
		// 距离
		tv_coupon_distance = (TextView) findViewById(R.id.tv_coupon_distance);
		// 商家名称
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		// 总店地址
		tv_store_address = (TextView) findViewById(R.id.tv_store_address);
		// 拨打电话
		tv_call = (TextView) findViewById(R.id.tv_call);
		iv_around_store_icon = (ImageView) findViewById(R.id.iv_around_store_icon);
		
		tv_line1 = findViewById(R.id.tv_line1);

	}

	/**
	 * 点击事件 功能：实现ui交互
	 */
	public void onClick(View v) {
		// All clicks registered in registerListener arrive here and are routed by view id.
		switch (v.getId()) {
		// 点击重试
		case R.id.ll_result:
			// Retry: the spinner is shown and the failure panel hidden before the request is sent
			// again.
			rl_progressBar.setVisibility(View.VISIBLE);
			ll_result.setVisibility(View.GONE);
			getNetData();
			break;
		// 卖出
		case R.id.btn_sell:
			sellCoupon();
			break;

		// 生成二维码
		case R.id.llyout_produce_qrcode:
			// 传递参数给生成二维码的页面，以显示二维码
			Intent intent = new Intent(this, QrCodeSpaceImageDetailActivity.class);
			// If the details have not loaded, promotionCode is still empty and only the prefix is
			// passed.
			String qrCodeText = qrCode + promotionCode;
			intent.putExtra("qrCode", qrCodeText);
			// 获取显示图片的视图在当前Window中的X,Y位置
			int[] location = new int[2];
			// The QR image's on-screen position and size are passed to the QR screen, and
			// overridePendingTransition(0, 0) turns off the default activity animation.
			iv_erweima.getLocationOnScreen(location);
			intent.putExtra("locationX", location[0]);
			intent.putExtra("locationY", location[1]);
			// 将图片的宽高传到下一个界面
			intent.putExtra("width", iv_erweima.getWidth());
			intent.putExtra("height", iv_erweima.getHeight());
			startActivity(intent);
			overridePendingTransition(0, 0);

			break;
		case R.id.rl_store_details:
			// shopId is empty until a store is loaded, so the store page opens only after a
			// successful fetch; otherwise a toast asks the user to retry.
			if (!TextUtils.isEmpty(shopId)) {
				Intent storeIntent = new Intent(this, StoreDetailsActivity.class);
				storeIntent.putExtra("shopName", storeName);
				storeIntent.putExtra("shopId", shopId);
				startActivity(storeIntent);
			} else {
				ToastUtil.show("查看商店详情失败，请稍后重试");
			}
			break;
		case R.id.tv_see_more:
			if (!TextUtils.isEmpty(shopId)) {
				Intent goodsIntent = new Intent(this, GoodsDetailsActivity.class);
				goodsIntent.putExtra("shopId", shopId);
				startActivity(goodsIntent);
			} else {
				ToastUtil.show("查看产品失败，请重试");
			}
			break;
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_call:
			// 拨打电话
			PhoneUtils.call(this, phoneNumber);
			break;
		default:
			break;
		}
	}

	/**
	 * 展示商家的优惠商品，最多10个
	 */
	private void initGoodsImg(List<ShopProductsItem> shopProducts) {
		// The break after index 9 limits the gallery to 10 items: a list of 15 products adds items
		// 0 to 9.
		for (int i = 0; i < shopProducts.size(); i++) {
			View view = View.inflate(this, R.layout.activity_index_gallery_item,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.tv_shop_item_goods_img);
			TextView name = (TextView) view
					.findViewById(R.id.tv_shop_item_goods_name);
			TextView price = (TextView) view
					.findViewById(R.id.tv_shop_item_goods_price);
			ImageLoader.getInstance().displayImage(
					shopProducts.get(i).productImage, imageView,
					ImageLoaderUtil.getOptions());
			name.setText(shopProducts.get(i).productName);
			price.setText("￥"+shopProducts.get(i).discountPriceShow);
			// Each inflated item is appended to ll_gallery, and a click on it opens a dialog for
			// its own product.
			ll_gallery.addView(view);

			view.setOnClickListener(new ProductsOnclickListener(shopProducts
					.get(i)));
			if (i == 9) {
				break;
			}

		}
		// The link text is set only when products exist; otherwise the link is hidden in
		// boundData.
		tv_see_more.setText("查看全部优惠商品>>");

	}

	/**
	 * Each listener holds the product it was built with, so a click opens that item's details
	 * rather than reading a shared variable.
	 */
	private class ProductsOnclickListener implements View.OnClickListener {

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
	 * 弹窗展示商品详情
	 */
	private void showProductDetail(ShopProductsItem shopProductsItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view = View.inflate(this, R.layout.show_product_detail, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_goods_img);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		// The dialog shows the product description, discounted price, name and image, loaded with
		// the shared display options and an animating listener.
		tv_detail.setText("简述：" + shopProductsItem.description);
		tv_price.setText("价格:￥" + shopProductsItem.discountPriceShow);
		tv_name.setText(shopProductsItem.productName);

		ImageLoader.getInstance().displayImage(shopProductsItem.productImage,
				imageView, ImageLoaderUtil.getOptions(),
				new AnimateDownloadImageDisplayListener());

		// The view is set on the created dialog, not through the builder.
		AlertDialog dialog = builder.create();
		dialog.setView(view);
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The width is changed after show(), and the attributes are written back to make the
		// dialog span the full display width.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Posts the sell request for couponSellId with the same token and check value as the detail
	 * request.
	 */
	private void sellCoupon() {

		String token = AppContext.instance.getCurrentUser().token;
		String c = LoginMark.getExamineTokenLegal();
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", token);
		map.put("c", c);
		String url = "https://api.coupon-app.example/app-api/api/coupon/sell/" + couponSellId;
		NetUtils.getInstance().httpPost(url, map,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The success body is only logged, and the failure callback does nothing,
						// so the screen does not change either way.
						String res = responseInfo.result;
						Log.i("", "--------" + res);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu mobile statistics are resumed and paused alongside the activity lifecycle so page
		// visits are counted.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
