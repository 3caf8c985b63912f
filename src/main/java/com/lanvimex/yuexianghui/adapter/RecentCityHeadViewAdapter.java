/*
 * Grid of recently visited cities. Each cell reuses the hot-city item layout and shows a City's
 * name from the caller's list, which is read live on every call.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.domain.City;

import java.util.List;

/**
 * 最近访问的城市格子，显示时去掉"市"
 */
public class RecentCityHeadViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<City> cities;

	public RecentCityHeadViewAdapter(Context context, List<City> cities) {
		this.mContext = context;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list shows no cells.
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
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
		// replace removes every occurrence of the character, not only a trailing one; for example
		// 广州市 shows as 广州.
		tv_button.setText(cities.get(position).cityName.replace("市", ""));
		return convertView;
	}
}
