/*
 * Builds a list with one row per goods title, each row holding one inflated goods_item view for
 * each item stored in the map under that title's name. Quantities the user picks are kept in
 * goodsItemNumMap, keyed by row position and item index, so addGoodsItem can restore the quantity
 * panel when a row is rebuilt after scrolling. GoodsDetailClickListener writes that map: tapping
 * the order button reveals the quantity panel and records its number, and tapping add increments
 * it.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvimex.yuexianghui.domain.GoodsItem;
import com.lanvimex.yuexianghui.domain.GoodsTitle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsListAdapter extends BaseAdapter {
	private List<GoodsTitle> titlesList;
	private Map<String, List<GoodsItem>> goosItemsMap;
	private Context mContext;
	/**
	 * Picked quantities by "position_index" key. Entries are only added or overwritten in this
	 * class, and because the keys are positions, a quantity follows the row and item index rather
	 * than the goods item.
	 */
	private Map<String, Integer> goodsItemNumMap = new HashMap<String, Integer>();

	public GoodsListAdapter(Context context, List<GoodsTitle> titles,
			Map<String, List<GoodsItem>> goodsItems) {
		this.mContext = context;
		this.titlesList = titles;
		this.goosItemsMap = goodsItems;
	}

	@Override
	public int getCount() {
		return titlesList.size();
	}

	@Override
	public Object getItem(int position) {
		return titlesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.goods_list_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			holder.ll_coupon_container = (LinearLayout) convertView
					.findViewById(R.id.ll_coupon_container);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageUri = "drawable://" + titlesList.get(position).imageUrl;
		ImageLoader.getInstance().displayImage(imageUri, holder.iv_icon);
		addGoodsItem(position, holder);
		return convertView;
	}

	private void addGoodsItem(int position, final ViewHolder holder) {
		// Items are looked up by the title's name, not by position, so each title's name must be a
		// key in the goods map.
		List<GoodsItem> goodsList = goosItemsMap.get(titlesList.get(position).name);
		int count = goodsList.size();
		
		// The item views are rebuilt on every bind. Views from a recycled row's earlier title are
		// dropped, and the order or quantity state comes only from goodsItemNumMap.
		holder.ll_coupon_container.removeAllViews();
		for (int i = 0; i < count; i++) {
			View view = View.inflate(mContext, R.layout.goods_item, null);

			RelativeLayout rl_place_order =(RelativeLayout)view.findViewById(R.id.rl_place_order);
			RelativeLayout rl_place_order_num=(RelativeLayout)view.findViewById(R.id.rl_place_order_num);
			ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);
			ImageView iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
			TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
			// Keys join the row position and item index as text, e.g. position 2, item 3 gives
			// "2_3".
			iv_add.setOnClickListener(new GoodsDetailClickListener(rl_place_order_num, position+"_"+i));
			iv_reduce.setOnClickListener(new GoodsDetailClickListener(rl_place_order_num, position+"_"+i));
			rl_place_order.setOnClickListener(new GoodsDetailClickListener(rl_place_order_num, position+"_"+i));
			
			// A stored quantity switches the item from the order button to the quantity panel
			// showing that number. Items without an entry keep the layout's default state.
			if(goodsItemNumMap.containsKey(position+"_"+i)){
				rl_place_order.setVisibility(View.GONE);
				rl_place_order_num.setVisibility(View.VISIBLE);
				tv_num.setText(""+String.valueOf(goodsItemNumMap.get(position+"_"+i)));
			}
			
			holder.ll_coupon_container.addView(view);
		}
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		LinearLayout ll_coupon_container;

	}

	/**
	 * Each listener is bound to one item's quantity panel and key. Only clicks from views with the
	 * ids iv_add and rl_place_order change anything; other ids reach the default case.
	 */
	private class GoodsDetailClickListener implements
			android.view.View.OnClickListener {
		public String key;
		public RelativeLayout rl_place_order_num;
		

		public GoodsDetailClickListener(){};
		
		public GoodsDetailClickListener(RelativeLayout rl_place_order_num, String key) {
			this.rl_place_order_num=rl_place_order_num;
			this.key = key;
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_add:
				// The panel's child at index 1 is taken as the number TextView, and its text must
				// parse as an integer, e.g. "2" becomes "3" and 3 is stored under the key.
				TextView tv_num_add = (TextView) rl_place_order_num.getChildAt(1);
				tv_num_add.setText(Integer.parseInt((String) tv_num_add.getText()) + 1+"");
				int num_add = Integer.parseInt((String) tv_num_add.getText());
				
				goodsItemNumMap.put(key, num_add);
				break;
			case R.id.rl_place_order:
				// The first tap hides the order button, shows the panel, and records whatever
				// number the panel already displays as the starting quantity.
				v.setVisibility(View.GONE);
				rl_place_order_num.setVisibility(View.VISIBLE);
				TextView tv_num = (TextView) rl_place_order_num.getChildAt(1);
				int num = Integer.parseInt((String) tv_num.getText());
				goodsItemNumMap.put(key, num);
				break;

			default:
				break;
			}

		}

	}
}
