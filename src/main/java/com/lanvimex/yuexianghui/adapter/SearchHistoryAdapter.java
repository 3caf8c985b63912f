/*
 * Search history list: one item_search_history row per keyword, with the text taken from the
 * caller's list at each bind. The list is not copied, so the caller refills it and then notifies
 * the adapter.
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
 * 搜索历史，一行一个关键字. The list is the caller's own instance, refilled in place.
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> data;

	public SearchHistoryAdapter(Context context, List<String> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty history shows no rows.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_search_history, null);
		}
		TextView tv_search_histroy = (TextView) convertView.findViewById(R.id.tv_search_histroy);
		// Set on every bind, so a recycled row always shows its current keyword.
		tv_search_histroy.setText(data.get(position));
		return convertView;
	}
}
