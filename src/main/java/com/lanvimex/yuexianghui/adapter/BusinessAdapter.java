/*
 * Binds a list of Store records to rows of a list widget, reusing row views through a ViewHolder
 * kept in each view's tag. getView fills each row with the logo (loaded by Universal Image
 * Loader), name, review count, star rating, joined category tags and distance. It shows a
 * branch-count link only when the store has branches. Tapping that link opens CityBranchActivity
 * with the store's shopId as the "shopId" extra.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.ui.CityBranchActivity;
import com.lanvimex.yuexianghui.utils.ImageLoaderUtil;

import java.util.List;

public class BusinessAdapter extends BaseAdapter {

	private List<Store> data;
	private Context mContext;
	public Intent intent;
	public BusinessAdapter(Context context, List<Store> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift whenever the list order or length
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		// A null view means a fresh row: inflate store_item and cache its child views in a holder
		// so recycled rows skip the findViewById lookups.
		if (convertview == null) {
			holder = new ViewHolder();
			convertview = View.inflate(mContext, R.layout.store_item, null);
			holder.iv_coupon_icon = (ImageView) convertview.findViewById(R.id.iv_coupon_icon);
			holder.tv_business_name = (TextView) convertview.findViewById(R.id.tv_business_name);
			holder.rb_score = (RatingBar) convertview.findViewById(R.id.rb_score);
			holder.tv_comment_num = (TextView) convertview.findViewById(R.id.tv_comment_num);
			holder.tv_type = (TextView) convertview.findViewById(R.id.tv_type);
			holder.tv_distance = (TextView) convertview.findViewById(R.id.tv_distance);
			holder.tv_more_store = (TextView) convertview.findViewById(R.id.tv_more_store);
			holder.rl_around_store_icon = (RelativeLayout) convertview.findViewById(R.id.rl_around_store_icon);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		
		ImageLoader.getInstance().displayImage(data.get(position).logo, // Logo图
				holder.iv_coupon_icon, ImageLoaderUtil.getOptions());
		
		holder.tv_business_name.setText(data.get(position).name);
		holder.tv_comment_num.setText(data.get(position).commentCount+"个评价");
		float score = 0;
		// The score is turned into text and parsed back; if parsing fails, the rating stays 0
		// instead of crashing the list.
		try {
			score = Float.parseFloat(data.get(position).score+"");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		holder.rb_score.setRating(score);
		
		StringBuilder sb = new StringBuilder();
		String type = null;
		// Each tag name is followed by a slash, so tags "Hotpot" and "Sichuan" build
		// "Hotpot/Sichuan/" before the last slash is dropped; no tags give an empty string.
		for (int i = 0; i < data.get(position).categorySubTags.size(); i++) {
			sb.append(data.get(position).categorySubTags.get(i).name+"/");
		}
		// 去掉末尾多余的"/"
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		type = sb.toString();
		holder.tv_type.setText(type);
		holder.tv_distance.setText(data.get(position).distanceShow);
		
		// Visibility is set in both branches because a recycled row may still show the previous
		// store's branch link.
		if(data.get(position).branchesNumber != 0) {
			holder.rl_around_store_icon.setVisibility(View.VISIBLE);
			holder.tv_more_store.setText("全部"+data.get(position).branchesNumber+"家分店");
		} else {
			holder.rl_around_store_icon.setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind so a recycled row opens the branches of the store
		// it now shows.
		holder.rl_around_store_icon.setOnClickListener(new CityBranchClickListener(data.get(position).shopId));
		return convertview;
	}
	
	//全部分店点击监听器
	private class SearchCityBranchListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, CityBranchActivity.class);
			mContext.startActivity(intent);
		}
		
	}
	
	class ViewHolder {
		public ImageView iv_coupon_icon;
		public TextView tv_business_name;	//商家名称
		public RatingBar rb_score;	//评分星级
		public TextView tv_comment_num;		//评论数目
		public TextView tv_type;	//商家类型
		public TextView tv_distance;	//商家距离
		public TextView tv_more_store;		//查看分店
		public RelativeLayout rl_around_store_icon;
	}
	
	/**
	 * Captures the shopId at bind time, so each click opens the branch list for that store.
	 */
	private class CityBranchClickListener implements View.OnClickListener {
		private String shopId;
		
		public CityBranchClickListener(String shopId) {
			this.shopId = shopId;
		}
		
		@Override
		public void onClick(View v) {
			// Assigns the adapter's public intent field, replacing the one from any earlier click.
			intent = new Intent(mContext, CityBranchActivity.class);
			intent.putExtra("shopId", shopId);
			mContext.startActivity(intent);
		}
	}
}
