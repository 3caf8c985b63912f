/*
 * One page of the home category grid. It views a slice of shared parallel icon and name arrays,
 * and maps a cell position to a whole-array index through the page number.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinor.yuexh.R;

/**
 * 首页分类一页：每页8个（2行4列），id是在整个名称数组里的下标
 */
public class MyGridViewAdapter extends BaseAdapter {
	private static final int PAGE_SIZE = 8;
	private Context mContext;
	private int[] picId;
	private String[] nameStr;
	private int page;

	public MyGridViewAdapter(Context context, int[] picId, String[] nameStr, int page) {
		this.mContext = context;
		this.picId = picId;
		this.nameStr = nameStr;
		this.page = page;
	}

	@Override
	public int getCount() {
		// Worked example: with 19 names, page 2 gives min(8, 19-16)=3 cells, and page 3 gives
		// max(0, -5)=0 cells.
		return Math.max(0, Math.min(PAGE_SIZE, nameStr.length - page * PAGE_SIZE));
	}

	@Override
	public Object getItem(int position) {
		return nameStr[(int) getItemId(position)];
	}

	@Override
	public long getItemId(int position) {
		// Page 1, position 3 maps to index 11 in both arrays, so picId must be at least as long as
		// nameStr.
		return page * PAGE_SIZE + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.home_gv_cell, null);
		}
		// One index for both icon and name keeps the two arrays paired.
		int index = (int) getItemId(position);
		((ImageView) convertView.findViewById(R.id.iv_picture)).setImageResource(picId[index]);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(nameStr[index]);
		return convertView;
	}
}
