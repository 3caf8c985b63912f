/*
 * Lists the user's coupons as rows from item_my_coupon. getView cycles the row background and head
 * image through three colour sets by position. It then reads the coupon through its couponSell
 * wrapper and fills the title, price, remaining days and first shop's name, falling back to empty
 * objects where parts are missing. getCouponId reads the coupon id with an offset of one.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.domain.MyCouponItem;
import com.lanvimex.yuexianghui.domain.MyCouponItemObject;
import com.lanvimex.yuexianghui.domain.Store;

import java.util.List;

public class MyCouponAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyCouponItemObject> myCoupon;

	public MyCouponAdapter(Context mContext,List<MyCouponItemObject> myCoupon ) {
		super();
		this.mContext = mContext;
		this.myCoupon = myCoupon;
	}

	@Override
	public int getCount() {
		return myCoupon.size();
	}

	@Override
	public Object getItem(int position) {
		return myCoupon.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The position is shifted down by one before the list lookup, so position 1 returns the
	 * userCouponId of element 0.
	 */
	public String getCouponId(int position){
		return myCoupon.get(position-1).userCouponId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_my_coupon, null);
			viewHolder.img_coupone_head = (ImageView)convertView.findViewById(R.id.img_coupone_head);
			viewHolder.tv_coupon_title = (TextView) convertView.findViewById(R.id.tv_coupon_title);
			viewHolder.tv_coupon_business_name = (TextView) convertView.findViewById(R.id.tv_coupon_business_name);
			viewHolder.tv_deadline = (TextView) convertView.findViewById(R.id.tv_deadline);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.ll_coupon_child_bg = (LinearLayout) convertView.findViewById(R.id.ll_coupon_child_bg);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
				//通过position拿到对应的颜色
		int colorIndex = position % 3;
				//利用position对颜色的索引找到对应的颜色取赋值
				switch (colorIndex) {
				case 0:
					viewHolder.ll_coupon_child_bg.setBackgroundResource(R.drawable.coupon_simple_red_new);
					viewHolder.img_coupone_head.setBackgroundResource(R.drawable.coupon_head_red_new);
					break;
				case 1:
					viewHolder.ll_coupon_child_bg.setBackgroundResource(R.drawable.coupon_simple_blue_new);
					viewHolder.img_coupone_head.setBackgroundResource(R.drawable.coupon_head_blue_new);
					break;
				case 2:
					viewHolder.ll_coupon_child_bg.setBackgroundResource(R.drawable.coupon_simple_yellow_new);
					viewHolder.img_coupone_head.setBackgroundResource(R.drawable.coupon_head_yellow_new);
					break;
				default:
					break;
				}
		
		

		// A null list entry is replaced by an empty MyCouponItemObject, and a missing couponSell
		// by an empty MyCouponItem, so the fields below read defaults instead of list data.
		MyCouponItemObject myCouponItemObject = new MyCouponItemObject();
		if(myCoupon.get(position)!=null){
			myCouponItemObject = myCoupon.get(position);
		}
				
		MyCouponItem myCouponItem = new MyCouponItem();
		if(myCouponItemObject.couponSell!=null){
			myCouponItem = myCouponItemObject.couponSell.coupon;
		}
				
				
		//给控件赋值
		viewHolder.tv_coupon_title.setText(myCouponItem.title);
		String vaildDay = myCouponItemObject.remainingDays;
		//没有天数时不显示；如果优惠券没有失效，显示有效日期
		if(TextUtils.isEmpty(vaildDay)){
			viewHolder.tv_deadline.setText("");
		}else if(Integer.parseInt(vaildDay)>=0){
			viewHolder.tv_deadline.setText("有效期:"+ vaildDay+"天");		
		}//否则显示已过期
		else{
			viewHolder.tv_deadline.setText("已过期");
		}
		viewHolder.tv_price.setText("￥" + myCouponItem.worthShow);
		// The business name comes from the first shop in the coupon's list; with no shops, an
		// empty Store supplies the name.
		Store store = new Store();
		if(myCouponItem.shops!=null&&myCouponItem.shops.size()>0){
			  store = myCouponItem.shops.get(0);
		}
		viewHolder.tv_coupon_business_name.setText(store.name);
		return convertView;
	}

	static class ViewHolder{
		TextView tv_coupon_business_name;
		TextView tv_coupon_title;
		TextView tv_deadline;
		TextView tv_price;
		LinearLayout ll_coupon_child_bg;
		ImageView img_coupone_head;
	}


}
