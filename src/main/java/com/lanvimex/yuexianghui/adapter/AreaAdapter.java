/*
 * Base adapter for the region picker lists. It holds a context and the caller's list, and counts
 * rows as the list size, or zero for a null list. Each recycled item_city row gets its tv_name
 * text from the subclass's getName for the item at that position.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinor.yuexh.R;

import java.util.List;

/**
 * 选择地区的列表：每行一个名称（省、市或区）；列表为空时没有行
 */
abstract class AreaAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;

	AreaAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Each subclass maps its item type to the row text. getView calls it once per row bind.
	 */
	abstract String getName(T item);

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_city, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(getName(list.get(position)));
		return convertView;
	}
}
