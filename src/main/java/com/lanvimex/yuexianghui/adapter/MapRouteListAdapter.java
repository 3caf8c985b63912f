/*
 * Binds a list of Route objects to rows inflated from item_map_route, one row per route. getView
 * reuses a recycled row through the ViewHolder kept in its tag, fills name, distance and duration
 * from the route at that position, and adds a two-digit sequence number.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.domain.Route;

import java.util.List;

public class MapRouteListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Route> routes;

	public MapRouteListAdapter(Context mContext, List<Route> routes) {
		super();
		this.mContext = mContext;
		this.routes = routes;
	}

	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its views are looked up once; the holder is stored as the tag
		// so that recycled rows skip findViewById.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_map_route, null);
			viewHolder.tv_routeName = (TextView) convertView.findViewById(R.id.tv_routeName);
			viewHolder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.line_right = convertView.findViewById(R.id.line_right);
			viewHolder.tv_step = (TextView) convertView.findViewById(R.id.tv_step);
			viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		//给控件赋值
		Route route = routes.get(position);
		viewHolder.tv_routeName.setText(route.routeName);
		viewHolder.tv_distance.setText(route.distance);
		viewHolder.tv_duration.setText(route.duration);
		// For vehicleType 1 the divider and step text are made visible, and the step text is set
		// from stepmeters.
		if(route.vehicleType == 1){
			viewHolder.line_right.setVisibility(View.VISIBLE);
			viewHolder.tv_step.setVisibility(View.VISIBLE);
			viewHolder.tv_step.setText(route.stepmeters);
		}
		// Positions below 9 get a leading zero: position 0 shows "01", position 8 shows "09", and
		// position 9 shows "10".
		if(position < 9){
			viewHolder.tv_number.setText("0" + (position + 1));
		}else{
			viewHolder.tv_number.setText(String.valueOf(position + 1));
		}
		return convertView;
	}

	static class ViewHolder{
		TextView tv_routeName;
		TextView tv_duration;
		TextView tv_distance;
		View line_right;
		TextView tv_step;
		TextView tv_number;
	}

}
