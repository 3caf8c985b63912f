/*
 * Goods category menu list: one goods_menu_item row per GoodsMenu, with tv_name set to the entry's
 * name. The adapter keeps the caller's list itself, so row count and text follow that list at each
 * call. Recycled rows reuse convertView and only look up the text view again.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.domain.GoodsMenu;

import java.util.List;

/**
 * 商品分类菜单
 */
public class GoodsMenuAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsMenu> goodsMenuList;

	public GoodsMenuAdapter(Context context, List<GoodsMenu> goodsMenuList) {
		this.context = context;
		this.goodsMenuList = goodsMenuList;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives no rows.
		return goodsMenuList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.goods_menu_item, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(goodsMenuList.get(position).name);
		return convertView;
	}
}
