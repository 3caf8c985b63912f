/*
 * Drives a pinned-section product list in which each ShopProducts entry is either a product row
 * (type 0) or a category header (type 1) that stays pinned. Product rows start with an order
 * button. Tapping it swaps in a quantity counter whose add and reduce buttons edit the map of
 * quantities keyed by list position. After every change, changShopCar totals quantity times
 * discount price over the map and writes the total and the item count into the two TextViews
 * supplied by the caller. The map also decides how a recycled row is redrawn.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvimex.yuexianghui.domain.ShopProducts;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.ImageLoaderUtil;
import com.lanvimex.yuexianghui.view.PinnedSectionListView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 产品的adapter
 */
public class ProductAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Each entry's type must be 0 or 1, to match getViewTypeCount; rows and headers share this
     * list, so positions count headers too.
     */
    private List<ShopProducts> data;
    private Context mContext;
    /**
     * Both views belong to the caller's layout and are written only by changShopCar.
     */
    private TextView tv_sum_money;
    private TextView tv_goods_img_num;
    /**
     * Total number of units across all ordered rows, shown in tv_goods_img_num.
     */
    private int sum;
    /**
     * The rounded price total from the last changShopCar run; it is public so the caller can read
     * it.
     */
    public double sumPrice;
    /**
     * Maps list position to ordered quantity. A key that exists, even with value 0, keeps that
     * row's counter panel shown instead of the order button.
     */
    public Map<Integer, Integer> map = new HashMap<Integer, Integer>();

    public ProductAdapter(Context mContext, List<ShopProducts> data, TextView tv_sum_money, TextView tv_goods_img_num) {
        super();
        this.mContext = mContext;
        this.data = data;
        this.tv_sum_money = tv_sum_money;
        this.tv_goods_img_num = tv_goods_img_num;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 定义要用到的ViewHolder
        ViewHolderItem holderItem = null;
        // Only the holder that matches the row type gets assigned; the other stays null and is
        // never used for that row.
        ViewHolderSection holderSection = null;
        // 如果contentView未空 将item的布局转为contentView
        if (convertView == null) {
            // 获取当前要显示的view的类型
            switch (getItemViewType(position)) {
                case 0:
                    // 初始化item的viewHolder
                    holderItem = new ViewHolderItem();
                    // 将item转为View
                    convertView = View.inflate(mContext, R.layout.goods_item, null);
                    // 找到item中的子控件
                    holderItem.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holderItem.iv_goods_img = (ImageView) convertView.findViewById(R.id.iv_goods_img);
                    holderItem.rl_place_order = (RelativeLayout) convertView.findViewById(R.id.rl_place_order);
                    holderItem.tv_old_price = (TextView) convertView.findViewById(R.id.tv_old_price);
                    holderItem.rl_place_order_num = (RelativeLayout) convertView.findViewById(R.id.rl_place_order_num);
                    holderItem.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                    holderItem.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                    holderItem.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
                    holderItem.iv_reduce = (ImageView) convertView.findViewById(R.id.iv_reduce);
                    // 添加viewHolder缓存
                    convertView.setTag(holderItem);
                    break;
                case 1:
                    holderSection = new ViewHolderSection();
                    convertView = View.inflate(mContext, R.layout.goods_list_item, null);
                    holderSection.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(holderSection);
                    break;
            }
        } else {
            // 有缓存过的取出来即可
            switch (getItemViewType(position)) {
                case 0:
                    holderItem = (ViewHolderItem) convertView.getTag();
                    break;
                case 1:
                    holderSection = (ViewHolderSection) convertView.getTag();
                    break;
            }
        }
        // 获取当前position对应的data
        ShopProducts shopProduct = (ShopProducts) getItem(position);
        // 根据不同的布局类型 获取相应的data
        switch (getItemViewType(position)) {
            case 0:
                holderItem.tv_name.setText(shopProduct.productName);
                holderItem.tv_old_price.setText("原价：￥" + shopProduct.originalPriceShow);
                holderItem.tv_price.setText("悦客价：￥" + shopProduct.discountPriceShow + (TextUtils.isEmpty(shopProduct.productUnit) ? "" : "/" + shopProduct.productUnit));
                ImageLoader.getInstance().displayImage(shopProduct.productImage, holderItem.iv_goods_img, ImageLoaderUtil.getOptions());

                //设置监听器
                holderItem.rl_place_order.setOnClickListener(new ProductOnClickListener(position, holderItem.rl_place_order_num));
                holderItem.iv_add.setOnClickListener(new AddOrReduceProductOnClickListener(holderItem.tv_num, position));
                holderItem.iv_reduce.setOnClickListener(new AddOrReduceProductOnClickListener(holderItem.tv_num, position));

                // The map is the only record of order state, so both visibilities are set here in
                // either branch to clear what a recycled view shows from its previous row.
                if (map.get(position) != null) {
                    holderItem.rl_place_order.setVisibility(View.GONE);
                    holderItem.rl_place_order_num.setVisibility(View.VISIBLE);
                    holderItem.tv_num.setText("" + String.valueOf(map.get(position)));
                } else {
                    holderItem.rl_place_order.setVisibility(View.VISIBLE);
                    holderItem.rl_place_order_num.setVisibility(View.GONE);
                }
                break;
            case 1:
                holderSection.tv_name.setText(shopProduct.productName);
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // The two types are product rows (0) and pinned section headers (1).
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ShopProducts item = (ShopProducts) getItem(position);
        // The view type is taken straight from the entry's type field, with no mapping.
        return item.type;
    }

    /**
     * 将当前传过来的类型与静态变量匹配 （1：布局类型是右侧被点击的分类名字说明）
     */
    //对ListView里面的Section的处理
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section headers (type 1) stay pinned at the top while the list scrolls.
        return viewType == 1;
    }

    static class ViewHolderItem {
        TextView tv_name;
        ImageView iv_goods_img;
        TextView tv_old_price;
        TextView tv_price;
        TextView tv_num;
        ImageView iv_add_num;

        RelativeLayout rl_place_order;
        RelativeLayout rl_place_order_num;
        ImageView iv_add;
        ImageView iv_reduce;
    }

    static class ViewHolderSection {
        TextView tv_name;
    }

    /**
     * 点击下单操作的监听器
     */
    class ProductOnClickListener implements View.OnClickListener {
        public int position;
        public RelativeLayout view;

        public ProductOnClickListener(int position, RelativeLayout view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the order button are handled; views with other ids do nothing.
            switch (v.getId()) {
                case R.id.rl_place_order:
                    //点击下单，item能进来
                    v.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    // An order starts at quantity 1, and the counter panel that is now visible
                    // shows that value after the next bind.
                    map.put(position, 1);
                    changShopCar();
                    break;
            }
        }
    }

    /**
     * 点击添加减少产品的监听器
     */
    class AddOrReduceProductOnClickListener implements View.OnClickListener {
        public TextView tv_num;
        public int position;

        public AddOrReduceProductOnClickListener(TextView tv_num, int position) {
            this.tv_num = tv_num;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_reduce:
                    // This button is visible only when the row has a key in the map, which lets
                    // the stored value be unboxed here.
                    int reduceNum = map.get(position);
                    // The guard stops the quantity at 0 without removing the key, so the row keeps
                    // its counter showing 0 and adds nothing to the totals.
                    if (reduceNum > 0) {
                        reduceNum--;
                        map.put(position, reduceNum);
                        tv_num.setText(reduceNum + "");
                        changShopCar();
                    }
                    break;
                case R.id.iv_add:
                    // Incrementing has no upper limit; each tap adds one unit and updates the
                    // totals.
                    int num = map.get(position);
                    num++;
                    map.put(position, num);
                    tv_num.setText("" + num);
                    changShopCar();
                    break;
            }
        }
    }

    /**
     * 总的购物车的重新刷新
     */
    public void changShopCar() {
        // The totals are rebuilt from the whole map on each call rather than adjusted by the last
        // change, so every position in the map adds to them.
        Set<Integer> keys = map.keySet();
        sumPrice = 0;
        sum = 0;
        for (int key : keys) {
            // Keys are list positions, so the price comes from whatever entry is at that position
            // in data now. For example, 3 × 12.5 at one position and 2 × 5.0 at another give
            // sumPrice 47.5 and sum 5.
            double tempPrice = map.get(key) * data.get(key).discountPrice;
            sumPrice += tempPrice;
            sum += map.get(key);
        }
        // Two decimals at most, and a whole total without them: 154元, 22.4元.
        sumPrice = CommonUtils.convertDoule(sumPrice);
        // stripTrailingZeros removes the zeros after the point, and toPlainString stops a value
        // such as 150 (which becomes 1.5E+2 once stripped) from showing in exponent form, so it
        // reads "150元".
        tv_sum_money.setText(BigDecimal.valueOf(sumPrice).stripTrailingZeros().toPlainString() + "元");
        tv_goods_img_num.setText(sum + "");
    }
}
