/*
 * Fills a list with ten coupon-style rows, each showing a fixed business picture on a background
 * that cycles through orange, blue and green by position. The number of rows comes from a constant
 * rather than from the list passed to the constructor.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;

import java.util.List;

/**
 * 个人中心销售额adapter
 */
public class PersonalSellingAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> personalSellList;

    public PersonalSellingAdapter(Context mContext, List<String> personalSellList) {
        super();
        this.mContext = mContext;
        this.personalSellList = personalSellList;
    }

    @Override
    public int getCount() {
        // The row count is fixed at ten, whatever the size of personalSellList.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object, and getItemId returns 0 for each row, so callers cannot
        // identify a row through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle; otherwise the holder stored
        // in its tag is reused.
        if (convertview == null) {
            holder = new ViewHolder();
            convertview = View.inflate(mContext, R.layout.item_coupon, null);
            holder.img_business_picture = (ImageView) convertview.findViewById(R.id.img_business_picture);
            holder.ll_coupon_bg = (LinearLayout) convertview.findViewById(R.id.ll_coupon_bg);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        // Position 4 gives 4 % 3 = 1, a blue background, and position 6 gives 0, orange, so the
        // three colours repeat in that order.
        int colorIndex = position % 3;

        switch (colorIndex) {
            case 0:
                holder.ll_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_orange);
                break;
            case 1:
                holder.ll_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_blue);
                break;
            case 2:
                holder.ll_coupon_bg.setBackgroundResource(R.drawable.coupon_bg_green);
                break;
        }

        // Every row shows the same drawable, whatever its position.
        holder.img_business_picture.setImageResource(R.drawable.test_business_head);
        return convertview;
    }

    static class ViewHolder {
        ImageView img_business_picture;
        TextView tv_instructions;
        LinearLayout ll_coupon_bg;
    }
}
