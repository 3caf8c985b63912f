/*
 * Main list of the filter bar. One adapter is reused for each tab: setList swaps the list and
 * selectPosition marks the highlighted row. Neither setList nor a write to selectPosition redraws
 * by itself, so callers follow them with notifys.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.domain.SpinnerCItyItem;
import com.lanvimex.yuexianghui.domain.SpinnerClassifyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选栏的主列表. One adapter serves the three tabs: categories (SpinnerClassifyItem), districts
 * (SpinnerCItyItem) and sort names (String). The row at selectPosition is highlighted.
 */
public class SpinnerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts as an empty list, so getCount is zero before the first setList.
	 */
	private List<?> list = new ArrayList<Object>();
	/**
	 * Public and read in getView; a new value shows at the next redraw.
	 */
	public int selectPosition = 0;

	public SpinnerAdapter(Context context) {
		this.mContext = context;
	}

	public void setList(List<?> list) {
		this.list = list;
	}

	public void notifys() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// setList may pass null, which shows no rows.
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
			convertView = View.inflate(mContext, R.layout.spinner_main, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_all_classification);
		Object item = list.get(position);
		// Items of neither known type show their String.valueOf text, which is how plain string
		// sort names appear.
		if (item instanceof SpinnerClassifyItem) {
			tv.setText(((SpinnerClassifyItem) item).name);
		} else if (item instanceof SpinnerCItyItem) {
			tv.setText(((SpinnerCItyItem) item).name);
		} else {
			tv.setText(String.valueOf(item));
		}
		// Both text color and background are set in each case, so a recycled row never keeps the
		// previous row's highlight.
		boolean selected = position == selectPosition;
		tv.setTextColor(mContext.getResources().getColor(selected ? R.color.main_color : R.color.btn_desandcomment));
		convertView.setBackgroundResource(selected ? R.color.white : R.color.background_gray);
		return convertView;
	}
}
