/*
 * Sub-category list of the filter bar: one spinner_sub row per CategorySubTags, showing its name.
 * The list is the caller's own and is read live, so changing it and notifying the adapter updates
 * the rows.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.domain.CategorySubTags;

import java.util.List;

/**
 * 筛选栏的副类列表，over AutoSpinner's own list of the open category's sub tags.
 */
public class SubSpinnerAdapter extends BaseAdapter {
	private Context mContext;
	private List<CategorySubTags> list;

	public SubSpinnerAdapter(Context context, List<CategorySubTags> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list shows no rows.
		return list.size();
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
			convertView = View.inflate(mContext, R.layout.spinner_sub, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		// The name shown is the tag's own name, whatever fatherName holds.
		tv.setText(list.get(position).name);
		return convertView;
	}
}
