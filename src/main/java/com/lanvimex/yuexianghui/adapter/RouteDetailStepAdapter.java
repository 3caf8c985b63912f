/*
 * Route detail step list: one item_route_detail_step row per step string from the list the caller
 * passes in. A ViewHolder kept as the view tag saves the text view lookup on recycled rows.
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
 * 路线详情的步骤列表，每行一条已编号的步骤（如"1.从起点向东方向出发，行驶350米"）。steps为null时没有行。
 */
public class RouteDetailStepAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> steps;

	public RouteDetailStepAdapter(Context mContext, List<String> steps) {
		super();
		this.mContext = mContext;
		this.steps = steps;
	}

	@Override
	public int getCount() {
		// A null step list shows no rows, so getItem and getView are never reached for it.
		return steps == null ? 0 : steps.size();
	}

	@Override
	public Object getItem(int position) {
		return steps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new view gets a holder stored as its tag, and a recycled view reads it back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_route_detail_step, null);
			viewHolder.tv_routeplanning_step = (TextView) convertView.findViewById(R.id.tv_routeplanning_step);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_routeplanning_step.setText(steps.get(position));
		return convertView;
	}

	/**
	 * Static, so the holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		TextView tv_routeplanning_step;
	}
}
