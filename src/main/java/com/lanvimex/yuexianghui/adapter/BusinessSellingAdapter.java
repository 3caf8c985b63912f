/*
 * Binds a list of stores to rows that show each store's name, distance and coupons for sale, and
 * opens a coupon's detail screen when one is tapped. Each row has two fixed coupon slots. Coupons
 * past the first two are inflated into a container, either at bind time when the row's flag in
 * isItemExpandList is true, or when the see-more text is tapped. Both lists are read at the same
 * position, and a see-more tap sets that position's flag to true so later rebinds keep the row
 * expanded. Rows are recycled through ViewHolder, so every bind resets visibility and clears the
 * container before filling it.
 */
package com.lanvimex.yuexianghui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.domain.Coupon;
import com.lanvimex.yuexianghui.domain.CouponSell;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.ui.CouponDetailActivity;
import com.lanvimex.yuexianghui.utils.CommonUtils;

import java.util.List;

public class BusinessSellingAdapter extends BaseAdapter {
	private Context mContext;
	private List<Store> storeSellingList;
	/**
	 * One flag per store, read at the same index as storeSellingList. It must have at least
	 * getCount() entries and no null entries, since getView reads and unboxes it for every
	 * position.
	 */
	private List<Boolean> isItemExpandList;

	/**
	 * Keeps the caller's lists by reference, so SeeMoreClickListener's write to isItemExpandList
	 * lands in the caller's list.
	 */
	public BusinessSellingAdapter(Context mContext,List<Store> storeSellingList,List<Boolean> isItemExpandList) {
		super();
		this.mContext = mContext;
		this.storeSellingList = storeSellingList;
		this.isItemExpandList = isItemExpandList;
	}

	@Override
	public int getCount() {
		return storeSellingList.size();
	}

	@Override
	public Object getItem(int position) {
		return storeSellingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so an id follows the slot and not the store when
		// the list changes.
		return position;
	}

	/**
	 * Builds or reuses a row, then fills it one of two ways: an expanded row shows every coupon,
	 * and a collapsed row shows at most two plus a see-more link. For a store with 5 coupons,
	 * collapsed shows coupons 0 and 1 and the text 查看其它3个优惠>>, while expanded also appends coupons
	 * 2 to 4 to the container.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {

		ViewHolder holder;
		if (convertview == null) {

			holder = new ViewHolder();
			// Inflated with no parent, which is what the InflateParams suppression covers; the
			// holder goes into the tag so recycled rows skip every findViewById lookup.
			convertview = View.inflate(mContext, R.layout.item_business_selling, null);
			holder.tv_business_name = (TextView) convertview.findViewById(R.id.tv_business_name);
			holder.ll_coupon_container = (LinearLayout) convertview.findViewById(R.id.ll_coupon_container);
			holder.tv_see_more = (TextView) convertview.findViewById(R.id.tv_see_more);
			holder.tv_distance = (TextView) convertview.findViewById(R.id.tv_distance);
			//第一个子条目
			holder.ll_coupon_child_bg_one = (LinearLayout) convertview.findViewById(R.id.ll_coupon_child_bg_one);
			holder.tv_coupon_title_one = (TextView) convertview.findViewById(R.id.tv_coupon_title_one);
			holder.tv_price_one = (TextView) convertview.findViewById(R.id.tv_price_one);
			holder.tv_worth_one = (TextView) convertview.findViewById(R.id.tv_worth_one);
			holder.tv_salesAmount_one = (TextView) convertview.findViewById(R.id.tv_salesAmount_one);
			holder.img_coupone_head_one = (ImageView) convertview.findViewById(R.id.img_coupone_head_one);
			//第二个子条目
			holder.ll_coupon_child_bg_two = (LinearLayout) convertview.findViewById(R.id.ll_coupon_child_bg_two);
			holder.tv_coupon_title_two = (TextView) convertview.findViewById(R.id.tv_coupon_title_two);
			holder.tv_price_two = (TextView) convertview.findViewById(R.id.tv_price_two);
			holder.tv_worth_two = (TextView) convertview.findViewById(R.id.tv_worth_two);
			holder.tv_salesAmount_two = (TextView) convertview.findViewById(R.id.tv_salesAmount_two);
			holder.img_coupone_head_two = (ImageView) convertview.findViewById(R.id.img_coupone_head_two);
			holder.img_last_divider = (ImageView) convertview.findViewById(R.id.img_last_divider);

			convertview.setTag(holder);
		} else {

			holder = (ViewHolder) convertview.getTag();
		}

		final Store store = storeSellingList.get(position);
		List<CouponSell> couponSells = storeSellingList.get(position).couponSells;
		// A recycled row may still carry hidden slots, a hidden divider or visible see-more text
		// from the store it showed before, so these are reset before either branch runs.
		holder.tv_see_more.setVisibility(View.GONE);
		int count = couponSells.size();
		Boolean isItemExpand = isItemExpandList.get(position);
		holder.ll_coupon_child_bg_one.setVisibility(View.VISIBLE);
		holder.ll_coupon_child_bg_two.setVisibility(View.VISIBLE);
		holder.img_last_divider.setVisibility(View.VISIBLE);

		//判断条目是否被展开
		if(isItemExpand){
			holder.tv_see_more.setVisibility(View.GONE);
			//第一个条目赋值
			CouponSell couponSell_child_1 = couponSells.get(0);
			Coupon coupon_child_1 = couponSell_child_1.coupon;
			holder.tv_coupon_title_one.setText(coupon_child_1.title);
			// A price of exactly 0 shows the free-to-claim text in place of priceShow; any other
			// price shows priceShow with the yuan suffix.
			if(couponSell_child_1.price == 0){
				holder.tv_price_one.setText("免费领取");
			}else {
				holder.tv_price_one.setText(couponSell_child_1.priceShow + "元");
			}

			holder.tv_worth_one.setText(coupon_child_1.worthShow + "元");
			// Strikes through the original worth so it reads as the pre-discount value next to the
			// price.
			holder.tv_worth_one.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_salesAmount_one.setText("已售:" + couponSell_child_1.salesAmount);
			holder.ll_coupon_child_bg_one.setOnClickListener(new CouponDetailClickListener(couponSell_child_1.couponSellId));
			//设置优惠券样式
			setCouponType(holder.ll_coupon_child_bg_one,holder.img_coupone_head_one,coupon_child_1.couponTypeId);
			//第二个条目赋值
			CouponSell couponSell_child_2 = couponSells.get(1);
			Coupon coupon_child_2 = couponSell_child_2.coupon;
			holder.tv_coupon_title_two.setText(coupon_child_2.title);
			if(couponSell_child_2.price == 0){
				holder.tv_price_two.setText("免费领取");
			}else {
				holder.tv_price_two.setText(couponSell_child_2.priceShow + "元");
			}

			holder.tv_worth_two.setText(coupon_child_2.worthShow + "元");
			holder.tv_worth_two.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_salesAmount_two.setText("已售:" + couponSell_child_2.salesAmount);
			holder.ll_coupon_child_bg_two.setOnClickListener(new CouponDetailClickListener(couponSell_child_2.couponSellId));
			//设置优惠券样式
			setCouponType(holder.ll_coupon_child_bg_two,holder.img_coupone_head_two,coupon_child_2.couponTypeId);
			// Clears the children appended for whichever store this recycled row showed before, so
			// they are neither duplicated nor mixed with this store's coupons.
			holder.ll_coupon_container.removeAllViews();
			for(int i = 0;i< count ; i++){
				CouponSell couponSell = couponSells.get(i);
				Coupon coupon = couponSell.coupon;
				// Indices 0 and 1 already sit in the fixed slots, so only index 2 onward gets an
				// inflated child; with count 5 that is three children.
				if(i>1){
					View child = View.inflate(mContext, R.layout.item_coupon_simple, null);
					LinearLayout ll_coupon_child_bg = (LinearLayout)child.findViewById(R.id.ll_coupon_child_bg);
					ImageView img_coupone_head = (ImageView)child.findViewById(R.id.img_coupone_head);
					TextView tv_coupon_title = (TextView)child.findViewById(R.id.tv_coupon_title);
					TextView tv_price = (TextView)child.findViewById(R.id.tv_price);
					TextView tv_salesAmount = (TextView)child.findViewById(R.id.tv_salesAmount);
					TextView tv_worth = (TextView)child.findViewById(R.id.tv_worth);
					tv_worth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					tv_salesAmount.setText("已售:" + couponSell.salesAmount);
					tv_worth.setText(coupon.worthShow + "元");
					tv_coupon_title.setText(coupon.title);
					if(couponSell.price == 0){
						tv_price.setText("免费领取");
					}else {
						tv_price.setText(couponSell.priceShow + "元");
					}
					//优惠券类型
					setCouponType(ll_coupon_child_bg,img_coupone_head,coupon.couponTypeId);
					// The cast and margin only work after addView. The parentless child gets
					// default LinearLayout params from the container at that point; before it,
					// there are no layout params to change.
					holder.ll_coupon_container.addView(child);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
					layoutParams.topMargin = CommonUtils.dp2px(mContext, 10);
					child.setLayoutParams(layoutParams);
					//设置子条目点击事件
					child.setOnClickListener(new CouponDetailClickListener(couponSell.couponSellId));
				}
			}

			holder.tv_business_name.setText(store.name);
			holder.tv_distance.setText(store.distanceShow);
			// Only the last row hides its divider. The reset above gives the divider back to a
			// recycled row that is no longer last.
			if(position == getCount()-1){
				holder.img_last_divider.setVisibility(View.GONE);
			}

			return convertview ;
		}

		// Same clearing as in the expanded branch; a collapsed row shows nothing in the container
		// until see-more is tapped.
		holder.ll_coupon_container.removeAllViews();
		//判断优惠券条目的数量:
		switch (count) {
			case 0:
				//没有条目，只展示商家名称
				holder.ll_coupon_child_bg_one.setVisibility(View.GONE);
				holder.ll_coupon_child_bg_two.setVisibility(View.GONE);
				break;
			case 1:
				//只有一条数据
				CouponSell couponSell_1 = couponSells.get(0);
				Coupon coupon_1 = couponSell_1.coupon;
				holder.tv_coupon_title_one.setText(coupon_1.title);
				if(couponSell_1.price == 0){
					holder.tv_price_one.setText("免费领取");
				}else {
					holder.tv_price_one.setText(couponSell_1.priceShow + "元");
				}

				holder.tv_worth_one.setText(coupon_1.worthShow + "元");
				holder.tv_worth_one.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_salesAmount_one.setText("已售:" + couponSell_1.salesAmount);
				holder.ll_coupon_child_bg_two.setVisibility(View.GONE);
				holder.ll_coupon_child_bg_one.setOnClickListener(new CouponDetailClickListener(couponSell_1.couponSellId));
				//设置优惠券样式
				setCouponType(holder.ll_coupon_child_bg_one,holder.img_coupone_head_one,coupon_1.couponTypeId)
				;break;
			case 2:
				//两个条目的数据
				CouponSell couponSell_2 = couponSells.get(0);
				Coupon coupon_2 = couponSell_2.coupon;
				holder.tv_coupon_title_one.setText(coupon_2.title);
				if(couponSell_2.price == 0){
					holder.tv_price_one.setText("免费领取");
				}else {
					holder.tv_price_one.setText(couponSell_2.priceShow + "元");
				}

				holder.tv_worth_one.setText(coupon_2.worthShow + "元");
				holder.tv_worth_one.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_salesAmount_one.setText("已售:" + couponSell_2.salesAmount);
				holder.ll_coupon_child_bg_one.setOnClickListener(new CouponDetailClickListener(couponSell_2.couponSellId));
				//设置优惠券样式
				setCouponType(holder.ll_coupon_child_bg_one,holder.img_coupone_head_one,coupon_2.couponTypeId);

				CouponSell couponSell_3 = couponSells.get(1);
				Coupon coupon_3 = couponSell_3.coupon;
				holder.tv_coupon_title_two.setText(coupon_3.title);
				if(couponSell_3.price == 0){
					holder.tv_price_two.setText("免费领取");
				}else {
					holder.tv_price_two.setText(couponSell_3.priceShow + "元");
				}

				holder.tv_worth_two.setText(coupon_3.worthShow + "元");
				holder.tv_worth_two.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_salesAmount_two.setText("已售:" + couponSell_3.salesAmount);
				holder.ll_coupon_child_bg_two.setOnClickListener(new CouponDetailClickListener(couponSell_3.couponSellId));
				//设置优惠券样式
				setCouponType(holder.ll_coupon_child_bg_two,holder.img_coupone_head_two,coupon_3.couponTypeId);
				break;
			// Three or more coupons: both slots are filled and the link shows how many are left.
			// For example, count 4 gives 查看其它2个优惠>>.
			default:
				//大于两个条目的数据
				CouponSell couponSell_4 = couponSells.get(0);
				Coupon coupon_4 = couponSell_4.coupon;
				holder.tv_coupon_title_one.setText(coupon_4.title);
				if(couponSell_4.price == 0){
					holder.tv_price_one.setText("免费领取");
				}else {
					holder.tv_price_one.setText(couponSell_4.priceShow + "元");
				}

				holder.tv_worth_one.setText(coupon_4.worthShow + "元");
				holder.tv_worth_one.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_salesAmount_one.setText("已售:" + couponSell_4.salesAmount);
				holder.ll_coupon_child_bg_one.setOnClickListener(new CouponDetailClickListener(couponSell_4.couponSellId));
				//设置优惠券样式
				setCouponType(holder.ll_coupon_child_bg_one,holder.img_coupone_head_one,coupon_4.couponTypeId);

				CouponSell couponSell_5 = couponSells.get(1);
				Coupon coupon_5 = couponSell_5.coupon;
				holder.tv_coupon_title_two.setText(coupon_5.title);
				if(couponSell_5.price == 0){
					holder.tv_price_two.setText("免费领取");
				}else {
					holder.tv_price_two.setText(couponSell_5.priceShow + "元");
				}

				holder.tv_worth_two.setText(coupon_5.worthShow + "元");
				holder.tv_worth_two.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_salesAmount_two.setText("已售:" + couponSell_5.salesAmount);
				holder.ll_coupon_child_bg_two.setOnClickListener(new CouponDetailClickListener(couponSell_5.couponSellId));
				//设置优惠券样式
				setCouponType(holder.ll_coupon_child_bg_two,holder.img_coupone_head_two,coupon_5.couponTypeId);

				if(count>2){
					holder.tv_see_more.setVisibility(View.VISIBLE);
					holder.tv_see_more.setOnClickListener(new SeeMoreClickListener(position,holder));
					holder.tv_see_more.setText("查看其它"+(count-2)+"个优惠>>");
				}

				break;
			}

		//查看更多特惠的点击
		holder.tv_see_more.setOnClickListener(new SeeMoreClickListener(position,holder));
		holder.tv_business_name.setText(store.name);
		holder.tv_distance.setText(store.distanceShow);
			
		if(position == getCount()-1){
			//最后一条数据隐藏隔栏线
			holder.img_last_divider.setVisibility(View.GONE);
		}
		
		return convertview;
	}
	/**
	 * Picks the head image and slot background pair by couponTypeId: 1 takes the red drawables, 2
	 * and 4 the same blue ones, and 3 the yellow ones. Any other id leaves both backgrounds as
	 * they were.
	 */
	private void setCouponType(LinearLayout backLayout,ImageView imageView,int couponTypeId){
		switch (couponTypeId) {
			case 1:
				imageView.setBackgroundResource(R.drawable.coupon_head_red_new);
				backLayout.setBackgroundResource(R.drawable.coupon_simple_red_new);
				break;
			case 2:
				imageView.setBackgroundResource(R.drawable.coupon_head_blue_new);
				backLayout.setBackgroundResource(R.drawable.coupon_simple_blue_new);
				break;
			case 3:
				imageView.setBackgroundResource(R.drawable.coupon_head_yellow_new);
				backLayout.setBackgroundResource(R.drawable.coupon_simple_yellow_new);
				break;
			case 4:
				imageView.setBackgroundResource(R.drawable.coupon_head_blue_new);
				backLayout.setBackgroundResource(R.drawable.coupon_simple_blue_new);
				break;

			default:
				break;
		}
	}
	/**
	 * Opens CouponDetailActivity with the sale id under the extra key couponSellId. One instance
	 * is made per slot or child, and it captures the id at bind time.
	 */
	private class CouponDetailClickListener implements OnClickListener{
		String couponSellId;
		public CouponDetailClickListener(String couponSellId) {
			super();
			this.couponSellId = couponSellId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,CouponDetailActivity.class);
			intent.putExtra("couponSellId", couponSellId);
			mContext.startActivity(intent);
		}
		
	}
	/**
	 * Caches the row's views after the single inflate. The _one and _two groups are the fixed
	 * first and second coupon slots, and ll_coupon_container holds coupons from index 2 on.
	 */
	static class ViewHolder {
		TextView tv_business_name;
		TextView tv_see_more;
		TextView tv_distance;
		//第一个子条目
		TextView tv_coupon_title_one;
		ImageView img_coupone_head_one;
		LinearLayout ll_coupon_child_bg_one;
		TextView tv_worth_one;
		TextView tv_price_one;
		TextView tv_salesAmount_one;
		//第二个子条目
		TextView tv_coupon_title_two;
		ImageView img_coupone_head_two;
		LinearLayout ll_coupon_child_bg_two;
		TextView tv_worth_two;
		TextView tv_price_two;
		TextView tv_salesAmount_two;
		LinearLayout ll_coupon_container;
		ImageView img_last_divider;
	}
	/**
	 * Expands a collapsed row in place. It appends coupons from index 2 on to the held row's
	 * container, hides the link, and marks the store as expanded. That way the next getView for
	 * this position takes the expanded branch and rebuilds the same children.
	 */
	private class SeeMoreClickListener implements OnClickListener{
		int position;
		ViewHolder holder;
		public SeeMoreClickListener(int position,ViewHolder holder) {
			super();
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Reads the store's list again at click time, so it uses whatever coupons the store
			// holds when tapped rather than at bind time.
			List<CouponSell> couponSells = storeSellingList.get(this.position).couponSells;
			int count = couponSells.size();
			for(int i = 0;i< count ; i++){
				CouponSell couponSell = couponSells.get(i);
				Coupon coupon = couponSell.coupon;
				if(i > 1){
					View child = View.inflate(mContext, R.layout.item_coupon_simple, null);
					LinearLayout ll_coupon_child_bg = (LinearLayout)child.findViewById(R.id.ll_coupon_child_bg);
					ImageView img_coupone_head = (ImageView)child.findViewById(R.id.img_coupone_head);
					TextView tv_coupon_title = (TextView)child.findViewById(R.id.tv_coupon_title);
					TextView tv_price = (TextView)child.findViewById(R.id.tv_price);
					TextView tv_salesAmount = (TextView)child.findViewById(R.id.tv_salesAmount);
					TextView tv_worth = (TextView)child.findViewById(R.id.tv_worth);
					tv_worth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					tv_salesAmount.setText("已售:" + couponSell.salesAmount);
					tv_worth.setText(coupon.worthShow + "元");
					tv_coupon_title.setText(coupon.title);
					if(couponSell.price == 0){
						tv_price.setText("免费领取");
					}else {
						tv_price.setText(couponSell.priceShow + "元");
					}
					//优惠券类型
					setCouponType(ll_coupon_child_bg,img_coupone_head,coupon.couponTypeId);
					// Same order as in getView: addView first, so the child has LinearLayout
					// params whose top margin can then be set.
					holder.ll_coupon_container.addView(child);
					LinearLayout.LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
					layoutParams.topMargin = CommonUtils.dp2px(mContext, 10);
					child.setLayoutParams(layoutParams);
					//设置子条目点击事件
					child.setOnClickListener(new CouponDetailClickListener(couponSell.couponSellId));
				}
			}
			holder.tv_see_more.setVisibility(View.GONE);
			// Without this flag, a rebind would take the collapsed branch, clear the container and
			// show the link again.
			isItemExpandList.set(position, true);
		}
		
	}
}
