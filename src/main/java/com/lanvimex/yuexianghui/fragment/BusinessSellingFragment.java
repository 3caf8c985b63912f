/*
 * Shows a paged, pull-to-refresh list of stores selling coupons for the current city, filtered by
 * the selections held in the parent CouponFragment. onCreateView wires the views, fires the first
 * request and registers a broadcast receiver that onDestroyView removes. requestData posts the
 * city, location, page and filters, and the callback sends the reply to setData or setFailData.
 * Those two use the isFirstLoad and isRefresh flags to choose between the first-load placeholder,
 * replacing the list and appending a page. storeSellingList and itemExpandList are kept the same
 * length, with one collapsed flag per store.
 */
package com.lanvimex.yuexianghui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.lanvimex.yuexianghui.adapter.BusinessSellingAdapter_NEW;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.CouponSell;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.domain.StoreSellList;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessSellingFragment extends Fragment implements View.OnClickListener {


    // =================================UI Init==============================================
    private View view;
    /**
     * Cast from getActivity() in initView; the broadcast receiver is registered on and
     * unregistered from this activity.
     */
    private MainActivity mActivity;
    private RelativeLayout rl_progressBar;
    private ImageView img_result;
    private LinearLayout ll_result;
    private TextView tv_result;
    private AutoListView mListView;

    /**
     * Cached by getParent(), which supplies the filter values and the spinner that updateCityData
     * updates.
     */
    private CouponFragment couponFragment;

    // ==============================init Data==============================================
    private AppContext appContext;
    private BusinessSellingAdapter_NEW businessSellingAdapter;
    private UpdateCouponBroadcast updateCouponBroadcast;
    private List<Store> storeSellingList = new ArrayList<Store>();
    /**
     * One flag per entry of storeSellingList; every new store is added as false, so no row starts
     * expanded.
     */
    private List<Boolean> itemExpandList = new ArrayList<Boolean>();
    /**
     * City id last seen by this fragment; onResume compares it with the app's current city to
     * detect a switch.
     */
    private int cityId;

    // ==============================init Animation==============================================
    private Animation anim_show;

    // ==============================init Params==============================================
    // 是否为第一次加载
    private boolean isFirstLoad = true;
    /**
     * True when a reply should replace the list (first load, pull-down, retry), false when it
     * should be appended (load-more).
     */
    private boolean isRefresh = true;
    /**
     * One-based page number: set to 1 by refresh and retry, raised by load-more and lowered again
     * if that load fails.
     */
    private int pageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_business_selling, container, false);
        initView();
        initData();
        setListener();
        bindData();
        // The first request keeps the parent's filters; until a spinner selection is made those
        // fields are still null.
        requestData(false);
        initBroadCast();
        return view;
    }

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter("LANVIMEX.UPDATE.COUPON.AMOUNT");
        updateCouponBroadcast = new UpdateCouponBroadcast();
        // Registered on the hosting activity, so salesAmount changes broadcast under this action
        // update the rows shown here. onDestroyView unregisters it.
        mActivity.registerReceiver(updateCouponBroadcast, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initBroadCast, so each created view registers exactly one
        // receiver.
        mActivity.unregisterReceiver(updateCouponBroadcast);
    }


    //当fragment返回时调用
    @Override
    public void onResume() {
        super.onResume();
        //切换城市
        updateCityData();
    }

    //切换城市
    private void updateCityData() {
        // Only on a real city change: the new id is stored and the parent's spinner is told the
        // new city name. No request is made here.
        if (cityId != appContext.currentCity.cityId) {
            cityId = appContext.currentCity.cityId;
            CouponFragment parent = getParent();
            parent.autoSpinner.changeCity(AppContext.instance.currentCity.cityName);
        }
    }


    private void initData() {
        appContext = AppContext.instance;
        cityId = appContext.currentCity.cityId;
        anim_show = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_show);

    }

    private void initView() {
        mActivity = (MainActivity) getActivity();
        mListView = (AutoListView) view.findViewById(R.id.listView);
        rl_progressBar = (RelativeLayout) view.findViewById(R.id.rl_progressBar);
        img_result = (ImageView) view.findViewById(R.id.img_result);
        ll_result = (LinearLayout) view.findViewById(R.id.ll_result);
        tv_result = (TextView) view.findViewById(R.id.tv_result);

    }

    private void setListener() {
        mListView.setOnRefreshListener(refreshListener);
        mListView.setOnLoadListener(loadListener);
        ll_result.setOnClickListener(this);
    }

    private void bindData() {
        // setData and the broadcast receiver change these two lists and then call
        // notifyDataSetChanged.
        businessSellingAdapter = new BusinessSellingAdapter_NEW(mActivity, storeSellingList, itemExpandList);
        mListView.setAdapter(businessSellingAdapter);
    }

    /**
     * 请求网络
     */
    public void requestData(boolean isReset) {
        String cityName = appContext.currentCity.cityName;
        // Removes the character 市 so the server gets the bare name, e.g. "深圳市" becomes "深圳".
        cityName = cityName.replace("市", "");

        Map<String, String> map = new HashMap<String, String>();
        map.put("city", cityName);
        map.put("currentLatitude", String.valueOf(appContext.cityLoc.latitude));
        map.put("currentLongitude", String.valueOf(appContext.cityLoc.longtitude));
        map.put("pageIndex", String.valueOf(pageIndex));

        //不重置时带上筛选条件
        if (!isReset) {
            map.put("shopCategoryTagId", getParent().classifyPos);
            map.put("shopCategorySubTagId", getParent().classifyPosSub);
            map.put("districtId", getParent().cityPos);
            map.put("sortTypeId", getParent().sortPos);
        }

        // The reply arrives in requestCallBack: a failure goes to setFailData and a success to
        // setData.
        NetUtils.getInstance().httpPost("http://www.shop-api.example/app-api/api/shop/shops-sell-list", map, requestCallBack);
    }

    private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException httpException, String msg) {
            setFailData();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            setData(responseInfo.result);
        }

    };

    /**
     * 显示网络错误页面
     */
    protected void setFailData() {

        rl_progressBar.setVisibility(View.GONE);

        //第一次打开页面加载失败
        if (isFirstLoad) {
            ll_result.setVisibility(View.VISIBLE);
            ll_result.startAnimation(anim_show);
            img_result.setBackgroundResource(R.drawable.off_net);
            tv_result.setText("网络出错，请点击重试");
        }
        //第一次打开页面加载成功
        else {

            //下拉刷新失败
            if (isRefresh) {
                mListView.onRefreshComplete();
            }
            //上拉加载失败
            else {
                // Undoes the increment from onLoad so the next load asks for the same page again,
                // e.g. a failed page 3 sets pageIndex back to 2 and the next load requests 3.
                pageIndex--;
                mListView.onLoadComplete();
            }
            Toast.makeText(getActivity(), "网络不给力，请重试", Toast.LENGTH_SHORT).show();
        }
    }


    protected void setData(String result) {

        // The whole reply is parsed into StoreSellList and only its data list is used.
        StoreSellList storeSellList = new Gson().fromJson(result, StoreSellList.class);
        List<Store> stores = storeSellList.data;

        rl_progressBar.setVisibility(View.GONE);

        // Load-more branch: the new stores and the same number of false flags are appended,
        // leaving earlier rows and their expanded state as they are.
        if (!isRefresh) {
            mListView.setResultSize(stores.size());
            mListView.onLoadComplete();
            storeSellingList.addAll(stores);
            for (int i = 0; i < stores.size(); i++) {
                itemExpandList.add(false);
            }
            businessSellingAdapter.notifyDataSetChanged();
            return;
        }


        // An empty first result shows the no-offers panel and hides the list. isFirstLoad stays
        // true, so a later reply is still treated as a first load.
        if (isFirstLoad && stores.size() == 0) {
            ll_result.setVisibility(View.VISIBLE);
            ll_result.startAnimation(anim_show);
            img_result.setBackgroundResource(R.drawable.result_coupon);
            tv_result.setText("暂无此类优惠，看看别的吧!");
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setResultSize(stores.size());
            // The fade-in runs only on the first fill; later refreshes just end the pull-down
            // indicator.
            if (isFirstLoad) {
                mListView.setVisibility(View.VISIBLE);
                mListView.startAnimation(anim_show);
            }
            if (!isFirstLoad) {
                mListView.onRefreshComplete();
            }

            // A refresh replaces the stores and resets every expand flag, so both lists start
            // again at the same size.
            storeSellingList.clear();
            storeSellingList.addAll(stores);

            itemExpandList.clear();
            for (int i = 0; i < stores.size(); i++) {
                itemExpandList.add(false);
            }
            // Set only after a non-empty first result or any later refresh, so setFailData stops
            // showing the full-page error.
            isFirstLoad = false;
            businessSellingAdapter.notifyDataSetChanged();
        }
    }

    private AutoListView.OnRefreshListener refreshListener = new AutoListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-down goes back to page 1 and keeps the parent's filters.
            isRefresh = true;
            pageIndex = 1;
            requestData(false);
        }
    };

    private AutoListView.OnLoadListener loadListener = new AutoListView.OnLoadListener() {
        @Override
        public void onLoad() {
            // The page is raised before the request; setFailData lowers it again if the request
            // fails.
            isRefresh = false;
            pageIndex++;
            requestData(false);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_result:
                reRequestData(false);
                break;
        }
    }


    /**
     * 点击重试的操作
     */
    public void reRequestData(boolean isReset) {
        // Puts the fragment back in the first-load state: the spinner is visible and both the list
        // and the result panel are hidden until setData or setFailData runs.
        pageIndex = 1;
        isRefresh = true;
        isFirstLoad = true;

        rl_progressBar.setVisibility(View.VISIBLE);
        ll_result.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        requestData(isReset);
    }


    //获取其父fragmnet
    private CouponFragment getParent() {
        // Looked up once and then cached; this assumes the fragment is always nested in a
        // CouponFragment.
        if (couponFragment == null) {
            couponFragment = (CouponFragment) getParentFragment();
        }
        return couponFragment;
    }


    /**
     * Adds the broadcast amount to the salesAmount of every coupon whose couponSellId matches, in
     * every store. An intent with no amount (read as -1) or an empty id is ignored, and the
     * adapter is refreshed after each match.
     */
    private class UpdateCouponBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent intent) {

            if (intent != null) {
                int amount = intent.getIntExtra("amount", -1);
                String couponSellId = intent.getStringExtra("couponSellId");

                if (amount != -1 && !TextUtils.isEmpty(couponSellId)) {
                    for (int i = 0; i < storeSellingList.size(); i++) {
                        Store store = storeSellingList.get(i);
                        List<CouponSell> couponSells = store.couponSells;
                        for (int j = 0; j < couponSells.size(); j++) {
                            CouponSell couponSell = couponSells.get(j);
                            if (couponSellId.equals(couponSell.couponSellId)) {
                                couponSell.salesAmount += amount;
                                businessSellingAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

}
