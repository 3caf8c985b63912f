/*
 * Binds a list of stores into rows, each showing the store name, distance and coupons for sale.
 * getView fills two fixed coupon slots from the first two coupons through bindCouponData. Coupons
 * from the third on are inflated into a container, either when the row is already marked expanded
 * or when the see-more link's SeeMoreClickListener runs. The expanded flags live in a list shared
 * with the caller and indexed like the store list, so the two lists must stay the same length. The
 * click listener sets a flag to true, and later getView calls rebuild the full list from it.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.domain.Coupon;
import com.lanvimex.yuexianghui.domain.CouponSell;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.ui.CouponDetailActivity;
import com.lanvimex.yuexianghui.utils.CommonUtils;

import java.util.List;

public class BusinessSellingAdapter_NEW extends BaseAdapter {
	private List<Store> storeSellingList;
	/**
	 * One flag per store at the same index; true means every coupon is shown and the see-more link
	 * is hidden. The constructor keeps the caller's list itself, so the set in
	 * SeeMoreClickListener changes the caller's list too.
	 */
	private List<Boolean> isItemExpandList;
	private Context mContext;

	public BusinessSellingAdapter_NEW(Context context,
			List<Store> storeSellingList, List<Boolean> isItemExpandList) {
		this.mContext = context;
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
		// The position doubles as the id, and getView casts this id back to a list index, so the
		// two must stay equal.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_business_selling,
					null);
			holder.tv_business_name = (TextView) convertView
					.findViewById(R.id.tv_business_name);
			holder.ll_coupon_container = (LinearLayout) convertView
					.findViewById(R.id.ll_coupon_container);
			holder.tv_see_more = (TextView) convertView
					.findViewById(R.id.tv_see_more);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.ll_coupon_child_bg_one = (LinearLayout) convertView
					.findViewById(R.id.ll_coupon_child_bg_one);
			holder.tv_coupon_title_one = (TextView) convertView
					.findViewById(R.id.tv_coupon_title_one);
			holder.tv_price_one = (TextView) convertView
					.findViewById(R.id.tv_price_one);
			holder.tv_worth_one = (TextView) convertView
					.findViewById(R.id.tv_worth_one);
			holder.tv_salesAmount_one=(TextView)convertView.findViewById(R.id.tv_salesAmount_one);
			holder.img_coupone_head_one = (ImageView) convertView
					.findViewById(R.id.img_coupone_head_one);

			holder.ll_coupon_child_bg_two = (LinearLayout) convertView
					.findViewById(R.id.ll_coupon_child_bg_two);
			holder.tv_coupon_title_two = (TextView) convertView
					.findViewById(R.id.tv_coupon_title_two);
			holder.tv_price_two = (TextView) convertView
					.findViewById(R.id.tv_price_two);
			holder.tv_worth_two = (TextView) convertView
					.findViewById(R.id.tv_worth_two);
			holder.tv_salesAmount_two=(TextView)convertView.findViewById(R.id.tv_salesAmount_two);
			holder.img_coupone_head_two = (ImageView) convertView
					.findViewById(R.id.img_coupone_head_two);

			holder.img_last_divider = (ImageView) convertView
					.findViewById(R.id.img_last_divider);

			holder.rl_see_more = (RelativeLayout) convertView
					.findViewById(R.id.rl_see_more);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Because getItemId returns the position, these lookups read the store, its coupons and
		// its expanded flag at the same index.
		Store store = storeSellingList.get((int) getItemId(position));
		List<CouponSell> couponSells = storeSellingList.get((int) getItemId(position)).couponSells;
		Boolean isItemExpand = isItemExpandList.get((int) getItemId(position));
		final int count = couponSells.size();
		// A recycled row can carry hidden slots, a hidden divider or a visible see-more link from
		// an earlier store, so each view whose visibility changes below is reset here first.
		holder.ll_coupon_child_bg_one.setVisibility(View.VISIBLE);
		holder.ll_coupon_child_bg_two.setVisibility(View.VISIBLE);

		holder.img_last_divider.setVisibility(View.VISIBLE);

		holder.tv_see_more.setVisibility(View.GONE);
		holder.rl_see_more.setVisibility(View.GONE);
		// An expanded row skips the switch below. Only SeeMoreClickListener sets this flag, and
		// that listener is only offered when a store has more than two coupons, so index 1 exists
		// here.
		if (isItemExpand) {
			holder.rl_see_more.setVisibility(View.GONE);
			holder.tv_see_more.setVisibility(View.GONE);
			bindCouponData(couponSells, 0, holder);
			bindCouponData(couponSells, 1, holder);

			// Clearing drops extra coupon views left from this row view's previous use; the loop
			// then adds one view per coupon at index 2 or more, e.g. five coupons add three views.
			holder.ll_coupon_container.removeAllViews();

			for (int i = 0; i < count; i++) {
				if (i > 1) {
					bindCouponData(couponSells, i, holder);
				}
			}
			holder.tv_business_name.setText(store.name);
			holder.tv_distance.setText(store.distanceShow);
			// The last row hides its bottom divider; the reset above shows it again when the view
			// is reused for another row.
			if (position == getCount() -1) {
				holder.img_last_divider.setVisibility(View.GONE);
			}
			return convertView;
		}
		// A collapsed row never shows extra coupons, so the container is emptied of any added
		// earlier by an expanded row or a see-more click.
		holder.ll_coupon_container.removeAllViews();
		// No coupons hides both fixed slots, and one coupon lets bindCouponData hide the second
		// slot. The default case is reached only with three or more coupons, so its count check
		// always holds there.
		switch (count) {
		case 0:
			holder.ll_coupon_child_bg_one.setVisibility(View.GONE);
			holder.ll_coupon_child_bg_two.setVisibility(View.GONE);
			break;
		case 1:
			bindCouponData(couponSells, 0, holder);
			break;
		case 2:
			bindCouponData(couponSells, 0, holder);
			bindCouponData(couponSells, 1, holder);
			break;
		default:
			bindCouponData(couponSells, 0, holder);
			bindCouponData(couponSells, 1, holder);
			if (count > 2) {
				holder.tv_see_more.setVisibility(View.VISIBLE);
				holder.rl_see_more.setVisibility(View.VISIBLE);
				holder.tv_see_more.setOnClickListener(new SeeMoreClickListener(
						position, holder));
				// The label counts the coupons not yet shown, e.g. five coupons give 5 - 2 = 3.
				holder.tv_see_more.setText("查看其它" + (count - 2) + "个优惠");
			}
			break;
		}
		// The listener is set on every bind so a recycled view's see-more link points at this
		// row's position and holder.
		holder.tv_see_more.setOnClickListener(new SeeMoreClickListener(
				position, holder));
		holder.tv_business_name.setText(store.name);
		holder.tv_distance.setText(store.distanceShow);
		if (position == getCount() -1) {
			holder.img_last_divider.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Cached in each row's tag so a recycled row skips findViewById; the fields ending in one and
	 * two belong to the first and second fixed coupon slots.
	 */
	static class ViewHolder {
		TextView tv_business_name;
		LinearLayout ll_coupon_container;
		TextView tv_see_more;
		TextView tv_distance;

		LinearLayout ll_coupon_child_bg_one;
		TextView tv_coupon_title_one;
		TextView tv_price_one;
		TextView tv_worth_one;
		TextView tv_salesAmount_one;
		ImageView img_coupone_head_one;

		LinearLayout ll_coupon_child_bg_two;
		TextView tv_coupon_title_two;
		TextView tv_price_two;
		TextView tv_worth_two;
		TextView tv_salesAmount_two;
		ImageView img_coupone_head_two;

		ImageView img_last_divider;

		RelativeLayout rl_see_more;
	}

	/**
	 * Expands one row in place. It appends views for coupons from index 2 on into the holder's
	 * container, hides the see-more link and records the expansion, so getView keeps the row
	 * expanded when it is rebound.
	 */
	private class SeeMoreClickListener implements
			android.view.View.OnClickListener {
		int position;
		ViewHolder holder;

		public SeeMoreClickListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The coupons are read again at click time from the stored position, so the list as it
			// stands when tapped is shown.
			List<CouponSell> couponSells = storeSellingList.get(position).couponSells;
			final int count = couponSells.size();
			for (int i = 0; i < count; i++) {
				CouponSell couponSell = couponSells.get(i);
				Coupon coupon = couponSell.coupon;
				// Indices 0 and 1 already fill the fixed slots; for each higher index
				// bindCouponData inflates and appends a new view.
				if (i > 1) {
					bindCouponData(couponSells, i, holder);
				}
			}
			holder.tv_see_more.setVisibility(View.GONE);
			holder.rl_see_more.setVisibility(View.GONE);
			// Without this flag the next getView for this row would collapse it again.
			isItemExpandList.set(position, true);
		}

	}

	/**
	 * Opens CouponDetailActivity for one coupon sale, passing its id as the couponSellId extra and
	 * starting it from mContext.
	 */
	private class CouponDetailClickListener implements
			android.view.View.OnClickListener {
		String couponSellId;

		public CouponDetailClickListener(String couponSellId) {
			this.couponSellId = couponSellId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, CouponDetailActivity.class);
			intent.putExtra("couponSellId", couponSellId);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Routes a coupon by its index: 0 and 1 fill the first and second fixed slots, and any other
	 * index inflates an item_coupon_simple view and appends it to the container. Every path shows
	 * the title, the struck-through worth, the sold count, the price or a fixed label, and the
	 * colours for the coupon type. couponIndex must be below couponSells.size().
	 */
	private void bindCouponData(List<CouponSell> couponSells, int couponIndex,
			ViewHolder holder) {
		CouponSell couponSell = couponSells.get(couponIndex);
		Coupon coupon = couponSell.coupon;
		final int count = couponSells.size();
		switch (couponIndex) {
		case 0:
			holder.tv_coupon_title_one.setText(coupon.title);
			holder.tv_worth_one.setText(coupon.worthShow + "元");
			// OR-ing in the strike-through flag keeps the other paint flags, and binding a
			// recycled slot that already has it changes nothing.
			holder.tv_worth_one.setPaintFlags(
					holder.tv_worth_one.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_salesAmount_one.setText("已售:"+couponSell.salesAmount);
			holder.ll_coupon_child_bg_one
					.setOnClickListener(new CouponDetailClickListener(
							couponSell.couponSellId));
			setCouponType(holder.ll_coupon_child_bg_one,
					holder.img_coupone_head_one, coupon.couponTypeId);
			// A price of exactly 0 shows a fixed label in place of the priceShow text followed by
			// the currency unit.
			if (couponSell.price == 0) {
				holder.tv_price_one.setText("免费领取");
			} else {
				holder.tv_price_one.setText(couponSell.priceShow + "元");
			}
			// A store with a single coupon hides the second slot here, since getView's one-coupon
			// case binds only index 0.
			if (count == 1) {
				holder.ll_coupon_child_bg_two.setVisibility(View.GONE);
			}
			break;
		case 1:
			holder.tv_coupon_title_two.setText(coupon.title);
			holder.tv_worth_two.setText(coupon.worthShow + "元");
			holder.tv_worth_two.setPaintFlags(
					holder.tv_worth_two.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_salesAmount_two.setText("已售:"+couponSell.salesAmount);
			holder.ll_coupon_child_bg_two
					.setOnClickListener(new CouponDetailClickListener(
							couponSell.couponSellId));
			setCouponType(holder.ll_coupon_child_bg_two,
					holder.img_coupone_head_two, coupon.couponTypeId);
			if (couponSell.price == 0) {
				holder.tv_price_two.setText("免费领取");
			} else {
				holder.tv_price_two.setText(couponSell.priceShow + "元");
			}
			break;
		default:
			View view = View.inflate(mContext, R.layout.item_coupon_simple,
					null);
			LinearLayout ll_coupon_child_bg = (LinearLayout) view
					.findViewById(R.id.ll_coupon_child_bg);
			ImageView img_coupone_head = (ImageView) view
					.findViewById(R.id.img_coupone_head);
			TextView tv_coupon_title = (TextView) view
					.findViewById(R.id.tv_coupon_title);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			TextView tv_salesAmount=(TextView)view.findViewById(R.id.tv_salesAmount);
			TextView tv_worth = (TextView) view.findViewById(R.id.tv_worth);
			tv_worth.setPaintFlags(tv_worth.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tv_salesAmount.setText("已售:"+couponSell.salesAmount);
			tv_worth.setText(coupon.worthShow + "元");
			tv_coupon_title.setText(coupon.title);
			if (couponSell.price == 0) {
				tv_price.setText("免费领取");
			} else {
				tv_price.setText(couponSell.priceShow + "元");
			}
			setCouponType(ll_coupon_child_bg, img_coupone_head,
					coupon.couponTypeId);
			// The view is added before its layout params are read. Inflated with a null root, it
			// only gets LinearLayout params from the container on addView, and the cast and the 10
			// dp top margin depend on them.
			holder.ll_coupon_container.addView(view);
			LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
			layoutParams.topMargin = CommonUtils.dp2px(mContext, 10.0F);
			view.setLayoutParams(layoutParams);
			view.setOnClickListener(new CouponDetailClickListener(
					couponSell.couponSellId));
			break;
		}
	}

	/**
	 * Colours a coupon's head image and card by type id: 1 is red, 2 and 4 are blue, 3 is yellow.
	 * Any other id leaves both backgrounds unchanged.
	 */
	private void setCouponType(LinearLayout backLayout, ImageView imageView,
			int couponTypeId) {
		switch (couponTypeId) {
		case 1:
			imageView.setBackgroundResource(R.drawable.coupon_head_red_new);
			backLayout
					.setBackgroundResource(R.drawable.coupon_simple_red_new);
			break;
		case 2:
			imageView.setBackgroundResource(R.drawable.coupon_head_blue_new);
			backLayout
					.setBackgroundResource(R.drawable.coupon_simple_blue_new);
			break;
		case 3:
			imageView.setBackgroundResource(R.drawable.coupon_head_yellow_new);
			backLayout
					.setBackgroundResource(R.drawable.coupon_simple_yellow_new);
			break;
		case 4:
			imageView.setBackgroundResource(R.drawable.coupon_head_blue_new);
			backLayout
					.setBackgroundResource(R.drawable.coupon_simple_blue_new);
			break;
		default:
			break;
		}
	}
}
