/*
 * Shows a list of personal-selling rows inside MainActivity and opens the coupon detail screen
 * when a row is tapped. onCreateView inflates the layout, looks up the list view, attaches the
 * click listener, then fills an adapter with ten empty strings. The host must be MainActivity,
 * because initView casts the activity.
 */
package com.lanvimex.yuexianghui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.adapter.PersonalSellingAdapter;
import com.lanvimex.yuexianghui.ui.CouponDetailActivity;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalSellingFragment extends Fragment {

  private View view;
  private MainActivity mActivity;
  private AutoListView mListView;


  private List<String> personalSellList = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating against the container with attachToRoot false applies the root's layout params but
    // leaves adding the view to the fragment manager.
    view = inflater.inflate(R.layout.fragment_personal_selling, container, false);
    initView();
    initListener();
    bindData();
    return view;
  }

  private void initView() {
    // Throws ClassCastException if the fragment is hosted by any activity other than MainActivity.
    mActivity = (MainActivity) getActivity();
    mListView = (AutoListView) view.findViewById(R.id.listView);
  }

  private void initListener() {
    mListView.setOnItemClickListener(onItemClickListener);
  }

  private void bindData() {
    // 填充10条占位数据
    for (int i = 0; i < 10; i++) {
      // The number of entries sets the row count: ten empty strings give ten rows.
      personalSellList.add("");
    }
    PersonalSellingAdapter personalSellingAdapter = new PersonalSellingAdapter(mActivity,personalSellList);
    mListView.setAdapter(personalSellingAdapter);
  }

  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent(mActivity, CouponDetailActivity.class);
      // Every row sends the same couponSellId value; the clicked position is not used.
      intent.putExtra("couponSellId", "ksjdlfsjdfl");
      startActivity(intent);
    }
  };

}
