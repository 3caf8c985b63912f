/*
 * Lists cities under letter headers: each row shows a city name, and the first row of each letter
 * group also shows that letter. A row's section is the char code of the first character of its
 * sortLetters. A header appears when a row's position equals the first position with that section,
 * so the list must be grouped by that letter. updateListView swaps in a new list and refreshes the
 * view.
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

public class CitySortAdapter extends BaseAdapter {
	private Context mContext;
	private List<City> data;

	public CitySortAdapter(Context context, List<City> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_select_city,
					null);
			holder.tv_Letter = (TextView) convertView
					.findViewById(R.id.tv_Letter);
			holder.tv_Title = (TextView) convertView.findViewById(R.id.tv_Title);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		City city = data.get(position);
		// For sortLetters A, A, B, position 2 has section 'B' (66), and the first row starting
		// with B is 2, so its header shows. Position 1 maps back to 0, so its header hides.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			holder.tv_Letter.setVisibility(View.VISIBLE);
			holder.tv_Letter.setText(city.sortLetters);
		} else {
			holder.tv_Letter.setVisibility(View.GONE);
		}
		holder.tv_Title.setText(this.data.get(position).cityName);
		return convertView;
	}

	public void updateListView(List<City> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Every city needs a non-empty sortLetters, since charAt(0) is read here and in the scan
	 * below.
	 */
	public int getSectionForPosition(int position) {
		return data.get(position).sortLetters.charAt(0);
	}

	/**
	 * Scans from the top, so each bind passes over the rows up to the first match; returns -1 when
	 * no city starts with that character.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = data.get(i).sortLetters.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	static class ViewHolder {
		TextView tv_Letter;
		TextView tv_Title;
	}

}
