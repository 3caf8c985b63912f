/*
 * Grid of hot city buttons. The names are read once from the hot_city string array in the
 * constructor. Each cell is an item_selectcity_hot_recent view whose tv_button shows the name at
 * its position.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinor.yuexh.R;

/**
 * 热门城市格子，名称来自数组hot_city，位置i对应hot_city_cityid的第i项
 */
public class HotCityHeadViewAdapter extends BaseAdapter {
	private Context mContext;
	private String[] hotCityNames;

	public HotCityHeadViewAdapter(Context context) {
		this.mContext = context;
		hotCityNames = context.getResources().getStringArray(R.array.hot_city);
	}

	@Override
	public int getCount() {
		// The count is the array length, so positions run from 0 to length-1 and index this array
		// and any parallel array kept in the same order.
		return hotCityNames.length;
	}

	@Override
	public Object getItem(int position) {
		return hotCityNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_selectcity_hot_recent, null);
		}
		TextView tv_button = (TextView) convertView.findViewById(R.id.tv_button);
		tv_button.setText(hotCityNames[position]);
		return convertView;
	}
}
