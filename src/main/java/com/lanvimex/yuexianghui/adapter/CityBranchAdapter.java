/*
 * Shows a list of stores, one row per store with name, address, distance text and logo, reusing
 * rows through a ViewHolder kept in each row's tag. The logo is loaded by Universal Image Loader
 * with shared options from ImageLoaderUtil and an AnimateDownloadImageDisplayListener.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.utils.AnimateDownloadImageDisplayListener;
import com.lanvimex.yuexianghui.utils.ImageLoaderUtil;

import java.util.List;

public class CityBranchAdapter extends BaseAdapter {
	private Context mContext;
	private List<Store> data;

	public CityBranchAdapter(Context context, List<Store> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * getItem always returns null and getItemId always returns 0, so callers of these get neither
	 * a store nor a distinct id.
	 */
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
			convertView = View.inflate(mContext, R.layout.item_city_branch,
					null);
			holder.tv_business_name = (TextView) convertView
					.findViewById(R.id.tv_business_name);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.img_business_picture = (ImageView) convertView
					.findViewById(R.id.img_business_picture);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row is bound straight from the list by position, so the list passed to the
		// constructor must not be shorter than getCount reports.
		Store store = data.get(position);
		holder.tv_business_name.setText(store.name);
		holder.tv_address.setText(store.address);
		holder.tv_distance.setText(store.distanceShow);
		// displayImage runs on every bind, so a recycled ImageView is given this store's logo
		// request in place of the previous row's.
		ImageLoader.getInstance().displayImage(store.logo,
				holder.img_business_picture,
				ImageLoaderUtil.getOptions(), new AnimateDownloadImageDisplayListener());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_business_name;
		TextView tv_address;
		TextView tv_distance;
		ImageView img_business_picture;
	}

}
