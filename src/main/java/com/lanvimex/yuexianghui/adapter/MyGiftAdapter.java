/*
 * Backs a list of MyGift entries with rows from item_my_gift. getView reuses a ViewHolder from the
 * row's tag and sets only the coupon background, cycling orange, blue and green by position; no
 * gift fields are written into the row.
 */
package com.lanvimex.yuexianghui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.domain.MyGift;

import java.util.List;

public class MyGiftAdapter extends BaseAdapter {

	private Context context;
	private List<MyGift> myGifts = null;

	public MyGiftAdapter(Context context, List<MyGift> myGifts) {

		super();
		this.context = context;
		this.myGifts = myGifts;
	}

	@Override
	public int getCount() {

		return myGifts.size();
	}

	@Override
	public Object getItem(int position) {

		// getItem returns the MyGift at that position, while getItemId returns 0 for every row.
		return myGifts.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// The InflateParams suppression on getView covers this inflation with a null parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_gift, null);
			holder = new ViewHolder();

			holder.ll_coupon_bg = (LinearLayout) convertView
					.findViewById(R.id.ll_coupon_bg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置优惠券的颜色
		int colorIndex = position % 3;
		if (colorIndex == 0) {
			holder.ll_coupon_bg
					.setBackgroundResource(R.drawable.coupon_bg_orange);
		} else if (1 == colorIndex) {
			holder.ll_coupon_bg
					.setBackgroundResource(R.drawable.coupon_bg_blue);
		} else if (2 == colorIndex) {
			holder.ll_coupon_bg
					.setBackgroundResource(R.drawable.coupon_bg_green);
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_coupon_bg;
		TextView tv_gift_who;
		TextView tv_gift_time;
	}

}
