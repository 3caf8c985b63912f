/*
 * Shows a paged list of the user's spent coupons, with pull-to-refresh and load-more. The flow
 * matches the not-spent list: onCreateView inflates the views, sends the first request, then
 * registers listeners. getNetData posts the token, the c value and pageIndex, and its callback
 * uses isRefresh and isFirstLoad to replace or extend the shared myCoupon list, or to show the
 * empty or retry panel. Tapping a row opens the detail screen with an extra marking the coupon as
 * spent. getListViewCount reports how many data rows the list currently shows.
 */
package com.lanvimex.yuexianghui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.adapter.MyCouponAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.MyCoupon;
import com.lanvimex.yuexianghui.domain.MyCouponItemObject;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.ui.MyCouponDetailsActivity;
import com.lanvimex.yuexianghui.ui.QuickLoginActivity;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;
import com.lanvimex.yuexianghui.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡券Fragment: 已消费的券
 *
 */
@SuppressLint("InflateParams")
public class MyCouponYetSpentFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private AutoListView lv_show_data;
    /**
     * This list backs the adapter created in initView; responses are written into it with clear
     * and addAll so the adapter sees them after notifyDataSetChanged.
     */
    private List<MyCouponItemObject> myCoupon = new ArrayList<>();
    private MyCouponAdapter adapter;
    private boolean isRefresh = true;  // 是否刷新数据
    /**
     * Remains true until a refresh returns at least one item; until then, an empty result or a
     * failure shows the ll_result panel in place of the list.
     */
    private boolean isFirstLoad = true;  // 首次加载
    private RelativeLayout rl_progressBar;  // 进度条
    private ImageView img_result;
    private LinearLayout ll_result;
    private TextView tv_result;

    private int pageIndex = 1;  // 页面索引，初始值为1,当刷新数据时值为1，加载更多时自增

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A null root leaves the layout_ attributes of the XML root unresolved against the
        // container; the class-level SuppressLint covers this lint warning.
        View view = inflater.inflate(R.layout.fragment_my_coupon, null);
        initView(view);
        // The first call runs with the defaults isRefresh true and pageIndex 1, so the response
        // takes the refresh path.
        getNetData();
        registerListener();
        return view;
    }

    private void registerListener() {
        lv_show_data.setOnItemClickListener(this);
        lv_show_data.setOnRefreshListener(refreshListener);
        lv_show_data.setOnLoadListener(loadListener);
        // The result panel is the retry target in both the empty state and the network-error
        // state.
        ll_result.setOnClickListener(this);
    }

    private void initView(View view) {
        lv_show_data = (AutoListView) view.findViewById(R.id.lv_show_data);
        rl_progressBar = (RelativeLayout) view.findViewById(R.id.rl_progressBar);
        img_result = (ImageView) view.findViewById(R.id.img_result);
        ll_result = (LinearLayout) view.findViewById(R.id.ll_result);
        tv_result = (TextView) view.findViewById(R.id.tv_result);
        // The adapter holds a reference to myCoupon, so edits to that list show up after
        // notifyDataSetChanged.
        adapter = new MyCouponAdapter(getActivity(), myCoupon);

        lv_show_data.setAdapter(adapter);
    }

    private void getNetData() {
        // The token is read from the current user without a check, so AppContext must already hold
        // a user.
        String token = AppContext.instance.getCurrentUser().token;
        String c = LoginMark.getExamineTokenLegal();
        Map<String, String> map = new HashMap<>();
        map.put("t", token);
        map.put("c", c);
        // pageIndex is 1 on refresh, and goes up by one for each load-more.
        map.put("pageIndex",String.valueOf(pageIndex));
        NetUtils.getInstance().httpPost("https://api.coupon-app.example/app-api/api/my-coupon/spending", map, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result;
                // Every response hides the progress bar, whether or not the server reports
                // success.
                rl_progressBar.setVisibility(View.GONE);
                MyCoupon myCouponObj = new Gson().fromJson(res, MyCoupon.class);
                List<MyCouponItemObject> couponItemObjects = myCouponObj.data;
                // Only "SUCCESS" changes the list. "INVALID_SESSION" opens QuickLoginActivity and
                // finishes the host activity. Any other code shows the server's msg as a toast and
                // ends the refresh or load-more.
                if ("SUCCESS".equals(myCouponObj.code)) {
                    if (isRefresh) {
                        // An empty first page shows the empty-state panel and returns before
                        // notifyDataSetChanged; isFirstLoad stays true for the next attempt.
                        if (isFirstLoad && couponItemObjects.size() == 0) {
                            lv_show_data.setVisibility(View.GONE);
                            ll_result.setVisibility(View.VISIBLE);
                            img_result.setBackgroundResource(R.drawable.result_coupon);
                            tv_result.setText("亲，你还未消费券哦~~~");
                            return;
                        }
                        lv_show_data.setVisibility(View.VISIBLE);
                        // The size of the page just received is passed to the list view before the
                        // data changes.
                        lv_show_data.setResultSize(couponItemObjects.size());
                        // The first load is not driven by a pull gesture, so only later refreshes
                        // end it with onRefreshComplete.
                        if (!isFirstLoad) {
                            lv_show_data.onRefreshComplete();
                        }
                        // A refresh discards earlier pages: with 30 rows loaded from three pages,
                        // a page 1 of 10 leaves 10 rows.
                        myCoupon.clear();
                        myCoupon.addAll(couponItemObjects);
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                    } else {
                        // Load-more keeps the current rows and appends the new page after them.
                        lv_show_data.setResultSize(couponItemObjects.size());
                        if (!isFirstLoad) {
                            lv_show_data.onLoadComplete();
                        }
                        myCoupon.addAll(couponItemObjects);
                    }
                    adapter.notifyDataSetChanged();
                } else if ("INVALID_SESSION".equals(myCouponObj.code)) {
                    // 两个列表同时收到时只打开一次登录页
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), QuickLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    ToastUtil.show(myCouponObj.msg);
                    if (isRefresh) {
                        lv_show_data.onRefreshComplete();
                    } else {
                        // 加载更多被拒：结束加载并退回页码，下次仍请求这一页
                        lv_show_data.onLoadComplete();
                        pageIndex--;
                    }
                }
            }

            @Override
            public void onFailure(HttpException httpException, String msg) {
                rl_progressBar.setVisibility(View.GONE);
                // A failure before any data has been shown switches to the retry panel with the
                // network image.
                if (isFirstLoad) {
                    ll_result.setVisibility(View.VISIBLE);
                    img_result.setBackgroundResource(R.drawable.off_net);
                    tv_result.setText("网络出错，请点击重试");
                } else {
                    // Once data has been shown, a failure ends the active spinner and shows a
                    // toast, and the current rows stay visible.
                    if (isRefresh) {
                        lv_show_data.onRefreshComplete();
                    } else {
                        // 加载更多失败：结束加载并退回页码，下次仍请求这一页
                        lv_show_data.onLoadComplete();
                        pageIndex--;
                    }
                    Toast.makeText(getActivity(), "网络不给力，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * item 的点击事件
     *
     * @param parent   容器
     * @param view     被点击的item的view
     * @param position 被点击的item的位置
     * @param id       被点击的item的行id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from the adapter at the clicked position and is sent with the position
        // itself.
        String userCouponId = adapter.getCouponId(position);
        Intent intent = new Intent(getActivity(), MyCouponDetailsActivity.class);
        intent.putExtra("userCouponId", userCouponId);
        intent.putExtra("position", position);
        // Unlike the not-spent list, this extra tells the detail screen that the coupon comes from
        // the spent list.
        intent.putExtra("isYetSpnent", true);
        startActivity(intent);
    }

    // 获取当前已有数据量
    public int getListViewCount() {
        // Header and footer views count as list items, so they are subtracted; 12 coupons plus one
        // header and one footer give 14 - 1 - 1 = 12.
        int headers = lv_show_data.getHeaderViewsCount();
        int footers = lv_show_data.getFooterViewsCount();
        return lv_show_data.getCount() - headers - footers;
    }


    /**
     * Sends the request again with the current pageIndex, isRefresh and isFirstLoad, and hides the
     * list and panel behind the progress bar while it runs.
     */
    public void reRequestData() {
        rl_progressBar.setVisibility(View.VISIBLE);
        ll_result.setVisibility(View.GONE);
        lv_show_data.setVisibility(View.GONE);
        getNetData();
    }

    @Override
    public void onClick(View v) {
        // Only ll_result has this fragment as its click listener.
        switch (v.getId()) {
            case R.id.ll_result:
                reRequestData();
                break;
        }
    }

    private AutoListView.OnRefreshListener refreshListener = new AutoListView.OnRefreshListener() {
        // 当下拉刷新时，重新获取网络数据
        @Override
        public void onRefresh() {
            isRefresh = true;
            // Resetting to page 1 makes the response replace the list rather than extend it.
            pageIndex = 1;
            getNetData();
        }
    };

    // 当 listview 的位置滑动到最后时触发回调
    private AutoListView.OnLoadListener loadListener = new AutoListView.OnLoadListener() {
        // 上拉加载更多数据
        @Override
        public void onLoad() {
            isRefresh = false;
            // The increment happens before the request; if the load is rejected or fails, the
            // callback decrements it so the same page is asked for again.
            pageIndex++;
            getNetData();
        }

    };
}
