/*
 * Shows one store's detail screen, built from data fetched from the server. onCreate reads shopId
 * and shopName from the launching Intent, builds the share-text templates and wires the views and
 * click listeners. Every onResume sends a new HTTP GET whose StoreRequestCallBack parses the reply
 * with Gson into the storeDetail field and hands it to setData. setData fills the header, coupon
 * list, product gallery, comments and rating, and copies location and name into fields that later
 * clicks read. A single onClick switch routes taps to other screens, the share dialog, a phone
 * call, coupon expansion or a retry of the request.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.Comments;
import com.lanvimex.yuexianghui.domain.ShopProductsItem;
import com.lanvimex.yuexianghui.domain.StoreDetailGson;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.HandlePhoneNum;
import com.lanvimex.yuexianghui.utils.ImageLoaderUtil;
import com.lanvimex.yuexianghui.utils.Logger;
import com.lanvimex.yuexianghui.utils.PhoneUtils;
import com.lanvimex.yuexianghui.utils.ToastUtil;
import com.lanvimex.yuexianghui.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店详情
 */
public class StoreDetailsActivity extends Activity implements View.OnClickListener {

	private RelativeLayout include_back, rl_more_goods, rl_address;
	private Intent intent;
	@ViewInject(R.id.iv_store_img)
	private ImageView iv_store_img;
	/**
	 * Replaced with a fresh instance on every initData call, so each request gets its own
	 * callback.
	 */
	private StoreRequestCallBack storeRequestCallBack;
	/**
	 * Null until the first response parses; the phone click checks it before use, and
	 * addMoreCoupon reads it without a check.
	 */
	public StoreDetailGson storeDetail;
	/**
	 * Both come from the launching Intent; shopId forms the request URL and is passed to every
	 * detail screen opened from here.
	 */
	private String shopId, shopName;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	private TextView tv_share;
	@ViewInject(R.id.tv_store_name)
	private TextView tv_store_name;
	@ViewInject(R.id.tv_comment_num)
	private TextView tv_comment_num;
	@ViewInject(R.id.tv_goods_img_num)
	private TextView tv_goods_img_num;
	@ViewInject(R.id.tv_coupon_num)
	private TextView tv_coupon_num;
	@ViewInject(R.id.tv_store_name_top)
	private TextView tv_store_name_top;
	@ViewInject(R.id.tv_score)
	private TextView tv_score;
	@ViewInject(R.id.tv_kb)
	private TextView tv_kb;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.tv_lookmore)
	private TextView tv_lookmore;
	@ViewInject(R.id.tv_look_more_comment)
	private TextView tv_look_more_comment;
	@ViewInject(R.id.tv_comment)
	private TextView tv_comment;
	@ViewInject(R.id.ll_coupon)
	private LinearLayout ll_coupon;
	@ViewInject(R.id.ll_gallery)
	private LinearLayout ll_gallery;
	@ViewInject(R.id.ll_comment_content)
	private LinearLayout ll_comment_content;
	@ViewInject(R.id.rl_place_order)
	private RelativeLayout rl_place_order;
	@ViewInject(R.id.rl_reserve)
	private RelativeLayout rl_reserve;
	@ViewInject(R.id.rl_landline)
	private RelativeLayout rl_landline;
	@ViewInject(R.id.rl_checkout)
	private RelativeLayout rl_checkout;
	@ViewInject(R.id.rl_goods_and_server)
	private RelativeLayout rl_goods_and_server;
	@ViewInject(R.id.rl_business)
	private RelativeLayout rl_business;
	@ViewInject(R.id.rl_block)
	private RelativeLayout rl_block;
	@ViewInject(R.id.rl_goods_img)
	private RelativeLayout rl_goods_img;
	@ViewInject(R.id.rl_phone)
	private RelativeLayout rl_phone;
	@ViewInject(R.id.rl_result)
	private RelativeLayout rl_result;
	@ViewInject(R.id.rl_progressBar)
	private RelativeLayout rl_progressBar;
	@ViewInject(R.id.rl_hjhjh)
	private RelativeLayout rl_hjhjh;
	// 口碑评论
	@ViewInject(R.id.rb_score)
	private RatingBar rb_score;
	// 综合评分ratingbar
	@ViewInject(R.id.rb_composite_score)
	private RatingBar rb_composite_score;
	@ViewInject(R.id.iv_goods)
	private ImageView iv_goods;
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;

	/**
	 * ViewUtils.inject must run after setContentView so the annotated fields can find their views;
	 * the fetch itself is left to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_details);
		ViewUtils.inject(this);
		intent = getIntent();
		shopId = intent.getStringExtra("shopId");
		shopName = intent.getStringExtra("shopName");
		getShareTemplate();
		initView();
		initListener();
	}
	
	/**
	 * Index 0 of each list holds the fixed template from getShareTemplate; setData keeps that
	 * entry and replaces everything after it on each load.
	 */
	private List<Map<String, String>> personShareMaps = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> allShareMaps = new ArrayList<Map<String, String>>();
	/**
	 * Runs once in onCreate, before any response, so index 0 already exists when setData trims the
	 * lists from index 1.
	 */
	private void getShareTemplate() {
		Map<String, String> personData = new HashMap<String, String>();
		Map<String, String> allData = new HashMap<String, String>();
		personData.put("content", "哇！刚在悦享惠上找到一个宝店，就附近，推荐给你！");
		personData.put("flag", "1");
		allData.put("content", "哇！刚在悦享惠上找到一个宝店，就附近，推荐给大家！");
		allData.put("flag", "1");
		personShareMaps.add(personData);
		allShareMaps.add(allData);
	}

	/**
	 * Fetching here rather than in onCreate reloads the store each time the screen comes back, for
	 * example after posting a comment.
	 */
	@Override
	protected void onResume() {
		initData();
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * The header shows the Intent's shopName at once; setData later overwrites it with the name
	 * from the response.
	 */
	private void initData() {
		tv_store_name_top.setText(shopName);
		storeRequestCallBack = new StoreRequestCallBack();
		String url = "http://www.storeapp.example/app-api/api/shop/" + shopId;
		Map<String, String> map = new HashMap<String, String>();
		// A new random "r" value makes each request URL different, the usual way to stop an HTTP
		// cache from answering with an older reply.
		map.put("r", Math.random() + "");
		NetUtils.getInstance().httpGet(url, map, storeRequestCallBack);
	}

	private void initListener() {
		rl_more_goods.setOnClickListener(this);
		include_back.setOnClickListener(this);
		rl_reserve.setOnClickListener(this);
		rl_place_order.setOnClickListener(this);
		rl_landline.setOnClickListener(this);
		rl_checkout.setOnClickListener(this);
		rl_goods_img.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		tv_lookmore.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_look_more_comment.setOnClickListener(this);
		rl_result.setOnClickListener(this);
		tv_share.setOnClickListener(this);
	}

	private void initView() {
		include_back = (RelativeLayout) findViewById(R.id.include_back);
		rl_more_goods = (RelativeLayout) findViewById(R.id.rl_more_goods);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		tv_share=(TextView) findViewById(R.id.tv_share);
	}

	/**
	 * Filled by setData and read by the map and share clicks; before a response arrives, the
	 * location fields are still null when passed to MapActivity.
	 */
	private String baiduLatitude, baiduLongitude, storeAddress, storeName,logoUrl="";

	/**
	 * One handler serves every registered view, switching on the view id; several targets start
	 * another activity with shopId, so they all work before any data has loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_back:
			finish();
			break;
		case R.id.tv_share:
			// Shares the store name, logo and a web link built from shopId, together with the two
			// lists, whose second entry holds the address and phone once data has loaded.
			ShareDialog dialog=new ShareDialog(StoreDetailsActivity.this, R.style.MyDialog, storeName, logoUrl, "http://storeapp.example/m/wap/shop?id="+shopId, personShareMaps, allShareMaps,null);
			dialog.show();
			
			break;
		case R.id.rl_goods_img:
			intent = new Intent(this, GoodsPictureActivity.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case R.id.rl_address:
			intent = new Intent(this, MapActivity.class);
			intent.putExtra("baiduLatitude", baiduLatitude);
			intent.putExtra("baiduLongitude", baiduLongitude);
			intent.putExtra("storeName", storeName);
			intent.putExtra("storeAddress", storeAddress);
			startActivity(intent);
			break;
		case R.id.rl_phone:
			// Both checks are needed because the tap can come before the response arrives, or
			// after a reply that parsed without a data object.
			if(storeDetail != null && storeDetail.data != null){
				call(storeDetail.data.phone);
			}
			break;
		case R.id.rl_reserve:
			ToastUtil.show("rl_reserve");
			break;
		case R.id.rl_place_order:
			ToastUtil.show("rl_place_order");
			break;
		case R.id.rl_landline:
			ToastUtil.show("rl_landline");
			break;
		case R.id.rl_checkout:
			ToastUtil.show("rl_checkout");
			break;
		case R.id.rl_more_goods:
			intent = new Intent(this, GoodsDetailsActivity.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case R.id.tv_lookmore:
			addMoreCoupon();
			break;
		case R.id.tv_look_more_comment:
			intent = new Intent(this, MoreCommentListActivity.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case R.id.tv_comment:
			// Posting a comment needs a logged-in user; when there is no token, the login screen
			// opens instead and no shopId is passed.
			if (AppContext.instance.getCurrentUser().token == null) {
				intent = new Intent(this, QuickLoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, CommentActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
			break;
		case R.id.rl_result:
			// The new request starts first and the view then switches to the spinner; the
			// callback's result replaces that state when it arrives.
			initData();
			switchRequestResult(true, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换请求结果视图
	 * 
	 * @param isRequesting
	 *            正在请求
	 * @param isFaild
	 *            请求失败
	 */
	private void switchRequestResult(boolean isRequesting, boolean isFaild) {
		// Covers three of the four flag combinations: (true,false) shows the spinner and hides
		// retry, (false,true) hides the spinner and shows retry, (false,false) hides the whole
		// loading overlay; (true,true) changes nothing.
		if (isRequesting && !isFaild) {
			rl_progressBar.setVisibility(View.VISIBLE);
			rl_result.setVisibility(View.GONE);
		} else if (!isRequesting && isFaild) {
			rl_progressBar.setVisibility(View.GONE);
			rl_result.setVisibility(View.VISIBLE);
		} else if (!isRequesting && !isFaild) {
			layout_loading.setVisibility(View.GONE);
		}
	}

	// 增加更多优惠券
	private void addMoreCoupon() {
		// Stops when there are fewer than three coupons, since addCoupon already shows them all.
		if (storeDetail.data == null
				|| storeDetail.data.couponSells == null
				|| storeDetail.data.couponSells.size() < 3) {
			return;
		}
		int len = 3;
		// Removes every child from index 2 onward, leaving the two coupon views addCoupon built;
		// with exactly those two present, the count is 0 and nothing is removed.
		ll_coupon.removeViewsInLayout(len - 1, ll_coupon.getChildCount() - (len - 1));
		// Adds the rest of the coupons, from index 2 up. With 5 coupons this appends items 2, 3
		// and 4 after the two already shown.
		for (int i = len - 1; i < storeDetail.data.couponSells.size(); i++) {
			View view = View.inflate(this, R.layout.item_coupon_simple, null);
			TextView tv_coupon_title = (TextView) view.findViewById(R.id.tv_coupon_title);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			TextView tv_worth = (TextView) view.findViewById(R.id.tv_worth);
			TextView tv_salesAmount = (TextView) view.findViewById(R.id.tv_salesAmount);
			ImageView img_coupone_head = (ImageView) view.findViewById(R.id.img_coupone_head);
			tv_coupon_title.setText(storeDetail.data.couponSells.get(i).coupon.title);
			// A price of 0 or below shows the "free to claim" label instead of an amount.
			tv_price.setText(storeDetail.data.couponSells.get(i).price > 0 ? "￥"+ storeDetail.data.couponSells.get(i).price : "免费领取");
			tv_worth.setText("￥"+storeDetail.data.couponSells.get(i).coupon.worth);
			tv_worth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			tv_salesAmount.setText("已售："+storeDetail.data.couponSells.get(i).salesAmount+ "张");
			LinearLayout ll_coupon_child_bg = (LinearLayout) view.findViewById(R.id.ll_coupon_child_bg);
			setCouponType(ll_coupon_child_bg, img_coupone_head,storeDetail.data.couponSells.get(i).coupon.couponTypeId);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			params.topMargin = CommonUtils.px2dp(this, 10);
			ll_coupon.addView(view, params);
			view.setOnClickListener(new StoreDetailOnClickListener(storeDetail.data.couponSells.get(i).couponSellId));
		}
		// Once all coupons are listed, the link is hidden so a second tap can't append them again.
		tv_lookmore.setVisibility(View.GONE);
	}

	/**
	 * Runs on the main thread from the success callback and expects storeDetail.data to be
	 * non-null; each section hides itself when its part of the reply is empty.
	 */
	public void setData(StoreDetailGson storeDetail) {
		tv_store_name_top.setText(storeDetail.data.name);
		logoUrl=storeDetail.data.logo;
		ImageLoader.getInstance().displayImage(storeDetail.data.logo,iv_store_img, ImageLoaderUtil.getOptions());
		tv_address.setText(storeDetail.data.address);
		tv_phone.setText(storeDetail.data.phone);
		tv_store_name.setText(storeDetail.data.name);
		tv_comment_num.setText(storeDetail.data.commentCount + "个评价");
		int shopPhotosNumber = 0;
		try {
			// A missing or non-numeric count throws NumberFormatException and leaves 0, which
			// hides the photo row below.
			shopPhotosNumber = Integer.parseInt(storeDetail.data.shopPhotosNumber);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} 
		if(shopPhotosNumber == 0){
			rl_goods_img.setVisibility(View.GONE);
		} else {
			tv_goods_img_num.setText(shopPhotosNumber + "");
			// Adds no new behaviour, since initListener already set this same listener; here it
			// only runs when the row is visible.
			rl_goods_img.setOnClickListener(this);
		}
		if (storeDetail.data.fristShopPhoto != null) {
			ImageLoader.getInstance().displayImage(storeDetail.data.fristShopPhoto.photoImage, iv_goods,ImageLoaderUtil.getOptions());
		}
		baiduLatitude = storeDetail.data.baiduLatitude;
		baiduLongitude = storeDetail.data.baiduLongitude;
		storeName = storeDetail.data.name;
		storeAddress = storeDetail.data.address;
		
		Map<String, String> map = new HashMap<String, String>();
		// Holds only the address and the phone number; one map object is added to both share
		// lists.
		map.put("content", storeAddress + "  " + storeDetail.data.phone + "  ");
		// A reload replaces the address entry of the last load, keeping the template entry.
		personShareMaps.subList(1, personShareMaps.size()).clear();
		allShareMaps.subList(1, allShareMaps.size()).clear();
		personShareMaps.add(map);
		allShareMaps.add(map);
		

		// An empty or missing coupon list hides the whole coupon section, including the "look
		// more" link.
		if (storeDetail.data.couponSells == null|| storeDetail.data.couponSells.size() == 0) {
			rl_business.setVisibility(View.GONE);
			ll_coupon.setVisibility(View.GONE);
			tv_lookmore.setVisibility(View.GONE);
		} else {
			addCoupon(storeDetail);
		}
		if (storeDetail.data.shopProducts == null || storeDetail.data.shopProducts.size() == 0) {
			rl_goods_and_server.setVisibility(View.GONE);
			rl_block.setVisibility(View.GONE);
		} else {
			initGoodsImg(storeDetail);
			// Shows the total product count, even though initGoodsImg draws at most ten of them.
			tv_num.setText(storeDetail.data.shopProducts.size() + "项");
		}
		// 评论数据
		if (storeDetail.data.commentCount == 0) {
			rl_hjhjh.setVisibility(View.GONE);
		} else {
			setCommentData(storeDetail);
		}
		float rating = 0;
		try {
			// Appending "" turns the score into text first; text that doesn't parse leaves the
			// rating at 0.
			rating = Float.parseFloat(storeDetail.data.score + "");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		rb_score.setRating(rating);
	}

	/**
	 * Fills the score header, then rebuilds the comment preview from scratch so repeated loads
	 * don't stack up old rows.
	 */
	private void setCommentData(StoreDetailGson storeDetail) {
		List<Comments> commentsLsit = storeDetail.data.comments;
		tv_score.setText(storeDetail.data.score + "");
		tv_kb.setText("口碑" + "(" + storeDetail.data.commentCount + "个评价" + ")");
		float compositesCore = 0;
		try {
			compositesCore = Float.parseFloat(storeDetail.data.score + "");
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		rb_composite_score.setRating(compositesCore);

		// A null list still leaves the score and count filled in above; only the preview rows are
		// skipped.
		if (commentsLsit == null) {
			return;
		}
		ll_comment_content.removeAllViews();
		// Shows at most two comments; with 5 in the list, only indices 0 and 1 are drawn.
		int commentSize = commentsLsit.size() > 2 ? 2 : commentsLsit.size();
		for (int i = 0; i < commentSize; i++) {
			View view = View.inflate(this, R.layout.store_detail_comment, null);
			TextView tv_phoneNum = (TextView) view
					.findViewById(R.id.tv_phoneNum);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			RatingBar rb_score = (RatingBar) view.findViewById(R.id.rb_score);
			TextView tv_comment_num = (TextView) view
					.findViewById(R.id.tv_comment_num);
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_content);
			Comments comments = commentsLsit.get(i);
			// 昵称或手机号
			if (commentsLsit.get(i).user != null) {
				if (!TextUtils.isEmpty(comments.user.nickname)) {
					tv_phoneNum.setText(HandlePhoneNum.phoneUtils(comments.user.nickname));
				} else {
					tv_phoneNum.setText(TextUtils.isEmpty(comments.user.mobileNumber)?"匿名":HandlePhoneNum.phoneUtils(comments.user.mobileNumber));
				}
			}

			tv_time.setText(comments.creationTime);
			float rating = 0;
			try {
				rating = Float.parseFloat(comments.totalScore + "");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			rb_score.setRating(rating);
			tv_comment_num.setText(comments.totalScore + "分");
			tv_content.setText(comments.content);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			params.topMargin = CommonUtils.px2dp(this, 10);
			ll_comment_content.addView(view, params);
		}

		// Uses the server's total count rather than the list size, so the link appears whenever
		// more than two comments exist, even if fewer came back.
		if (storeDetail.data.commentCount > 2) {
			tv_look_more_comment.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rebuilds the horizontal product strip; the guard repeats setData's null check so the method
	 * is also safe to call on its own.
	 */
	private void initGoodsImg(StoreDetailGson storeDetail) {
		if (storeDetail.data.shopProducts == null) {
			return;
		}
		ll_gallery.removeAllViews();
		for (int i = 0; i < storeDetail.data.shopProducts.size(); i++) {
			// Caps the strip at ten items; products from index 10 on are never drawn.
			if (i == 10) {
				break;
			}
			View view = View.inflate(this, R.layout.activity_index_gallery_item,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.tv_shop_item_goods_img);
			TextView name = (TextView) view
					.findViewById(R.id.tv_shop_item_goods_name);
			TextView price = (TextView) view
					.findViewById(R.id.tv_shop_item_goods_price);
			// 设置控件数据
			ImageLoader.getInstance().displayImage(storeDetail.data.shopProducts.get(i).productImage,
					imageView, ImageLoaderUtil.getOptions());
			name.setText(storeDetail.data.shopProducts.get(i).productName);
			price.setText("￥"
					+ storeDetail.data.shopProducts.get(i).discountPriceShow);
			ll_gallery.addView(view);
			// Each item's listener keeps its own product, so a tap opens the detail dialog for
			// that exact product.
			view.setOnClickListener(new ProductsOnclickListener(
					storeDetail.data.shopProducts.get(i)));
		}
	}

	/**
	 * Clears and redraws the first two coupons and sets up the "look more" link; addMoreCoupon
	 * builds on the two views left here.
	 */
	private void addCoupon(final StoreDetailGson storeDetail) {
		if (storeDetail == null || storeDetail.data == null
				|| storeDetail.data.couponSells == null) {
			return;
		}
		// The count in the header is the full list size, not the two rows shown.
		tv_coupon_num.setText("(" + storeDetail.data.couponSells.size() + "张)");
		ll_coupon.removeAllViews();
		for (int i = 0; i < (storeDetail.data.couponSells.size() > 2 ? 2: storeDetail.data.couponSells.size()); i++) {
			View view = View.inflate(this, R.layout.item_coupon_simple, null);
			TextView tv_coupon_title = (TextView) view.findViewById(R.id.tv_coupon_title);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			TextView tv_worth = (TextView) view.findViewById(R.id.tv_worth);
			TextView tv_salesAmount = (TextView) view
					.findViewById(R.id.tv_salesAmount);
			ImageView img_coupone_head = (ImageView) view.findViewById(R.id.img_coupone_head);
			tv_coupon_title.setText(storeDetail.data.couponSells.get(i).coupon.title);
			tv_price.setText(storeDetail.data.couponSells.get(i).price > 0 ? "￥"+ storeDetail.data.couponSells.get(i).price : "免费领取");
			tv_worth.setText("￥"
					+ storeDetail.data.couponSells.get(i).coupon.worth);
			tv_worth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			tv_salesAmount.setText("已售："+ storeDetail.data.couponSells.get(i).salesAmount+ "张");
			LinearLayout ll_coupon_child_bg = (LinearLayout) view.findViewById(R.id.ll_coupon_child_bg);
			setCouponType(ll_coupon_child_bg, img_coupone_head,storeDetail.data.couponSells.get(i).coupon.couponTypeId);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			params.topMargin = CommonUtils.px2dp(this, 20);
			ll_coupon.addView(view, params);
			view.setOnClickListener(new StoreDetailOnClickListener(
					storeDetail.data.couponSells.get(i).couponSellId));
		}
		// Fewer than three coupons means nothing is hidden, so the link and rl_block are removed.
		// Otherwise N = size - 2, e.g. 5 coupons give "查看其它3个优惠券".
		if (storeDetail.data.couponSells.size() < 3) {
			tv_lookmore.setVisibility(View.GONE);
			rl_block.setVisibility(View.GONE);
		} else {
			tv_lookmore.setVisibility(View.VISIBLE);
			int couponCount = storeDetail.data.couponSells.size() - 2;
			tv_lookmore.setText("查看其它" + couponCount + "个优惠券");
		}
	}

	// 设置优惠券头部背景颜色
	private void setCouponType(LinearLayout backLayout, ImageView imageView,
			int couponTypeId) {
		switch (couponTypeId) {
		case 1:
			// 红色
			imageView.setBackgroundResource(R.drawable.coupon_head_red_new);
			backLayout.setBackgroundResource(R.drawable.coupon_simple_red_new);
			break;
		case 2:
			// 蓝色
			imageView.setBackgroundResource(R.drawable.coupon_head_blue_new);
			backLayout.setBackgroundResource(R.drawable.coupon_simple_blue_new);
			break;
		case 3:
			// 黄色
			imageView.setBackgroundResource(R.drawable.coupon_head_yellow_new);
			backLayout.setBackgroundResource(R.drawable.coupon_simple_yellow_new);
			break;
		case 4:
			// 蓝色
			imageView.setBackgroundResource(R.drawable.coupon_head_blue_new);
			backLayout.setBackgroundResource(R.drawable.coupon_simple_blue_new);
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps one couponSellId per coupon row, so tapping a row opens that coupon's detail screen.
	 */
	class StoreDetailOnClickListener implements View.OnClickListener {
		private String couponSellId;

		public StoreDetailOnClickListener(String couponSellId) {
			this.couponSellId = couponSellId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(StoreDetailsActivity.this,
					CouponDetailActivity.class);
			intent.putExtra("couponSellId", couponSellId);
			startActivity(intent);
		}

	}

	/**
	 * Runs on the main thread and updates views directly; both the success and the failure path
	 * switch the loading overlay.
	 */
	class StoreRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			switchRequestResult(false, true);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Logger.i(responseInfo.result);
			// The overlay is hidden before parsing; the catch below shows it again with the retry
			// view if parsing fails.
			switchRequestResult(false, false);
			Gson gson = new Gson();
			// The parsed result is kept in a field so click handlers can read it later. Until a
			// response arrives it stays null. A body that is no JSON shows the retry view.
			try {
				storeDetail = gson.fromJson(responseInfo.result,StoreDetailGson.class);
			} catch (JsonSyntaxException e) {
				layout_loading.setVisibility(View.VISIBLE);
				// Reuses the failure path to show the retry view; the null arguments are never
				// read there.
				onFailure(null, null);
				return;
			}
			setData(storeDetail);
		}
	}

	/**
	 * Holds the product object itself, so the dialog can show it without a new request.
	 */
	class ProductsOnclickListener implements View.OnClickListener {
		public ShopProductsItem shopProductsItem;

		public ProductsOnclickListener(ShopProductsItem shopProductsItem) {
			this.shopProductsItem = shopProductsItem;
		}

		@Override
		public void onClick(View v) {
			showProductDetail(shopProductsItem);
		}

	}

	public void call(String phoneNumber) {
		PhoneUtils.call(this, phoneNumber);
	}

	/**
	 * Builds a dialog from the product's name, description, price and image; the unit suffix is
	 * added only when productUnit is non-empty, e.g. "价格:￥12/份".
	 */
	public void showProductDetail(ShopProductsItem shopProductsItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.show_product_detail, null);
		ImageView iv_goods_img = (ImageView) view
				.findViewById(R.id.iv_goods_img);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		tv_detail.setText("简述：" + shopProductsItem.description);
		tv_price.setText("价格:￥"
				+ shopProductsItem.discountPrice
				+ (TextUtils.isEmpty(shopProductsItem.productUnit) ? "" : ("/" + shopProductsItem.productUnit)));
		tv_name.setText(shopProductsItem.productName);
		ImageLoader.getInstance().displayImage(shopProductsItem.productImage,
				iv_goods_img, ImageLoaderUtil.getOptions());
		AlertDialog ad = builder.create();
		// Setting zero spacing on the view removes the dialog's default padding around the custom
		// layout.
		ad.setView(view, 0, 0, 0, 0);
		ad.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		// The width is changed after show(), once the dialog's window exists, and set to the full
		// screen width so the dialog spans it.
		android.view.WindowManager.LayoutParams p = ad.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		ad.getWindow().setAttributes(p); // 设置生效

	}
}
