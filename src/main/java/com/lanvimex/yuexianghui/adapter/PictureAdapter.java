/*
 * Grid of a store's environment photos. Each item_store_picture cell shows the ShopPhotos name and
 * loads its photoImage through the shared ImageLoader, using options from ImageLoaderUtil. View
 * lookups are cached in a ViewHolder stored as the view's tag, so recycled cells skip
 * findViewById.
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
import com.lanvimex.yuexianghui.domain.ShopPhotos;
import com.lanvimex.yuexianghui.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 环境图片网格：缩略图和图片名
 */
public class PictureAdapter extends BaseAdapter {
	private Context context;
	private List<ShopPhotos> shopPhotoList;

	public PictureAdapter(Context context, List<ShopPhotos> shopPhotoList) {
		this.context = context;
		this.shopPhotoList = shopPhotoList;
	}

	@Override
	public int getCount() {
		// A category whose photo list came back null shows an empty grid.
		return shopPhotoList == null ? 0 : shopPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view gets a holder attached as its tag, and a recycled one has the holder read
		// back. The tag must therefore hold only this holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_store_picture, null);
			holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.tv_goods_img_name = (TextView) convertView.findViewById(R.id.tv_goods_img_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopPhotos shopPhotos = shopPhotoList.get(position);
		holder.tv_goods_img_name.setText(shopPhotos.photoName);
		// This runs on every bind, recycled views included, so the image requested follows the
		// current position rather than the view's earlier row.
		ImageLoader.getInstance().displayImage(shopPhotos.photoImage, holder.iv_picture, ImageLoaderUtil.getOptions());
		return convertView;
	}

	/**
	 * Holds the two views found when the cell is inflated.
	 */
	class ViewHolder {
		ImageView iv_picture;
		TextView tv_goods_img_name;
	}
}
