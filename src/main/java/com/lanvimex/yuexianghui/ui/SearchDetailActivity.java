/*
 * Result screen for one keyword. It posts a paged shop query (city, location, filter ids, page,
 * keyword) through NetUtils, parses the JSON reply with Gson into StoreSellList, and lists the
 * stores in an AutoListView with pull-to-refresh and load-more. pageIndex, isRefresh and
 * isFirstLoad are shared by the list listeners, requestData and the two result handlers. Together
 * they decide whether a reply replaces or extends storeSellingList, and whether the progress,
 * empty, error or list view shows. Filter picks from AutoSpinner and the retry tap both restart
 * from page one through reRequest. onCreate runs initView first because initData reads its views
 * and appContext; bindData sets keyword and the adapter before the first request.
 */
package com.lanvimex.yuexianghui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.adapter.BusinessSellingAdapter_NEW;
import com.lanvimex.yuexianghui.adapter.SearchAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.Product;
import com.lanvimex.yuexianghui.domain.Store;
import com.lanvimex.yuexianghui.domain.StoreSellList;
import com.lanvimex.yuexianghui.listener.SpinnerInterface;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.view.AutoListView;
import com.lanvimex.yuexianghui.view.AutoSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * 分类
     */
    private static final int CLASSIFICATION = 1;

    /**
     * 全城
     */
    private static final int ALLCITY = 2;

    /**
     * 排序
     */
    private static final int SORT = 3;

    public int currentSelect = -1;

    /**
     * 搜索结果
     */
    private LinearLayout ll_result;
    private ImageView img_result;
    private TextView tv_result;

    /**
     * 搜索
     */
    private RelativeLayout rl_progressBar;
    private AutoListView mListView;
    private SearchAdapter searchAdapter;
    private List<Product> data = new ArrayList<Product>();

    private TextView tv_searchkey;
    private String keyword;
    private Intent intent;

    private AutoSpinner autoSpinner;
    private LinearLayout ll_classification;
    private ListView lv_classification;
    private RelativeLayout rl_take_back;
    /**
     * 分类
     */
    private RelativeLayout rl_all_classify;
    private TextView tv_all_classify;
    public ListView lv_spinner;
    private ImageView iv_all_classify_icon;
    private ListView lv_spinner_sub;
    /**
     * 全城
     */
    private RelativeLayout rl_all_city;
    private TextView tv_all_city;
    private ImageView iv_all_city_icon;
    /**
     * 排序
     */
    private RelativeLayout rl_sort;
    private TextView tv_sort;
    private ImageView iv_sort_icon;
    private ArrayList<RelativeLayout> spinnerList;
    private ArrayList<TextView> spinnerTextViewList;
    private ArrayList<ImageView> spinnerImageViewList;

    private ArrayList<ListView> listViewList;
    private ArrayAdapter<String> spinnerAdapter;
    private ArrayList<String> spinnerDataList;

    private RelativeLayout include_back;

    /**
     * Pages start at 1. Load-more increments the page before requesting, and a failed load-more
     * decrements it back.
     */
    private int pageIndex = 1;// 当前页码(加载更多时加1)
    private boolean isRefresh = true;// 当前请求是否为刷新操作(true: 刷新)
    /**
     * Stays true until a refresh returns at least one store; while true, results replace the whole
     * screen and errors use the full-page message instead of a toast.
     */
    private boolean isFirstLoad = true;// 当前请求是否为首次加载数据(true: 首次加载)

    // 分类查询参数
    private String classifyPos = ""; // 业务类型ID
    /**
     * All four filter ids start as empty strings and are sent as-is. SpinnerInterfaceImp
     * overwrites them together.
     */
    private String classifyPosSub = ""; // 业务类型子ID
    private String cityPos = ""; // 区 ID
    private String sortPos = ""; // 排序类型ID
    /**
     * City of the results on screen; onResume compares it with appContext.currentCity to detect a
     * change.
     */
    private int cityId; // 结果所属城市

    private List<Store> storeSellingList = new ArrayList<Store>();
    private BusinessSellingAdapter_NEW businessSellingAdapter;

    /**
     * Parallel to storeSellingList, one false per store. setData keeps both lists the same length
     * whenever it adds or clears.
     */
    private List<Boolean> itemExpandList = new ArrayList<Boolean>();

    // 动画
    private Animation anim_show;
    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);
        initView();
        initData();
        initListener();

        bindData();
        requestData();
    }

    private void initData() {

        spinnerList = new ArrayList<RelativeLayout>();
        // Each of these lists is filled in the same classify, city, sort order; the two lists
        // below hold three views, and this one adds rl_take_back last.
        spinnerList.add(rl_all_classify);
        spinnerList.add(rl_all_city);
        spinnerList.add(rl_sort);
        spinnerList.add(rl_take_back);

        listViewList = new ArrayList<>();
        listViewList.add(lv_spinner);
        listViewList.add(lv_spinner_sub);

        spinnerTextViewList = new ArrayList<TextView>();
        spinnerImageViewList = new ArrayList<ImageView>();
        spinnerTextViewList.add(tv_all_classify);
        spinnerTextViewList.add(tv_all_city);
        spinnerTextViewList.add(tv_sort);
        spinnerImageViewList.add(iv_all_classify_icon);
        spinnerImageViewList.add(iv_all_city_icon);
        spinnerImageViewList.add(iv_sort_icon);

        autoSpinner = new AutoSpinner(this, spinnerList, ll_classification, listViewList, spinnerTextViewList,
                spinnerImageViewList);

        autoSpinner.setSpinnerInterface(new SpinnerInterfaceImp());
        // Seeding from the current city keeps the first onResume from reloading the area filter.
        cityId = appContext.currentCity.cityId;


        anim_show = AnimationUtils.loadAnimation(SearchDetailActivity.this, R.anim.alpha_show);

    }

    private void initListener() {

        // 标题栏
        include_back.setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);

        // 重新请求数据
        ll_result.setOnClickListener(this);

        // PullToRefresh
        mListView.setOnRefreshListener(refreshListener);// 下拉刷新
        mListView.setOnLoadListener(loadListener);// 加载更多

    }

    private void initView() {

        // Set here rather than in initData because initData, which runs after this, already reads
        // appContext.
        appContext = AppContext.instance;

        // 标题栏
        include_back = (RelativeLayout) findViewById(R.id.include_back);

        // 分类
        rl_all_classify = (RelativeLayout) findViewById(R.id.rl_all_classify);

        // 全城
        rl_all_city = (RelativeLayout) findViewById(R.id.rl_all_city);

        // 排序
        rl_sort = (RelativeLayout) findViewById(R.id.rl_sort);
        tv_sort = (TextView) findViewById(R.id.tv_sort);

        // 搜索关键字
        tv_searchkey = (TextView) findViewById(R.id.tv_searchkey);

        lv_spinner = (ListView) findViewById(R.id.lv_spinner);

        // 标题栏-- 分类--隐藏布局
        ll_classification = (LinearLayout) findViewById(R.id.ll_classification);

        // 获得焦点时--背景变灰
        rl_take_back = (RelativeLayout) findViewById(R.id.rl_take_back);

        tv_all_classify = (TextView) findViewById(R.id.tv_all_classify);
        iv_all_classify_icon = (ImageView) findViewById(R.id.iv_all_classify_icon);
        tv_all_city = (TextView) findViewById(R.id.tv_all_city);
        iv_all_city_icon = (ImageView) findViewById(R.id.iv_all_city_icon);

        iv_sort_icon = (ImageView) findViewById(R.id.iv_sort_icon);
        lv_spinner_sub = (ListView) findViewById(R.id.lv_spinner_sub);

        // 搜索结果
        mListView = (AutoListView) findViewById(R.id.listview);
        rl_progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        img_result = (ImageView) findViewById(R.id.img_result);
        tv_result = (TextView) findViewById(R.id.tv_result);
    }

    // 控件点击事件集合
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.include_back:// 返回
                finish();
                break;
            case R.id.ll_result:// 重新请求获得数据
                reRequest();
                break;
            case R.id.rl_city:
                intent = new Intent(SearchDetailActivity.this, SelectCityActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // ----------------------------------------------------------------------------
    // ------------------------------------- 数据 回调 事件 集合
    // ------------------------------------------------------------------

    // listview的下拉刷新监听
    private AutoListView.OnRefreshListener refreshListener = new AutoListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh goes back to page 1 and flags isRefresh so setData replaces the list
            // instead of appending.
            isRefresh = true;
            pageIndex = 1;
            requestData();
        }
    };

    // listview的加载更多监听(pageIndex += 1)
    private AutoListView.OnLoadListener loadListener = new AutoListView.OnLoadListener() {
        @Override
        public void onLoad() {
            isRefresh = false;
            // If this page fails, setFailData steps back, so page 2 failing returns to 1 and the
            // next load asks for 2 again.
            pageIndex++;// 请求下一页数据
            requestData();
        }
    };

    // 从服务器获取数据
    private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException error, String msg) {
            setFailData();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // result is the raw response body that setData parses.
            setData(responseInfo.result);
        }
    };

    // --------------------------------------------------------------------------------------
    // -------------------------------------- 自定义方法集合
    // ----------------------------------------------------------

    // 绑定数据
    private void bindData() {
        intent = getIntent();
        // This value is sent as keyWords in every request and is not changed afterwards on this
        // screen.
        keyword = intent.getStringExtra("keyword");
        tv_searchkey.setText(keyword);
        businessSellingAdapter = new BusinessSellingAdapter_NEW(this, storeSellingList, itemExpandList);
        mListView.setAdapter(businessSellingAdapter);
    }

    /**
     * 重新从服务器加载数据
     */
    private void reRequest() {
        // Resetting all three flags makes the reply handled like the very first load: list
        // replaced, animation played and full-page messages used.
        pageIndex = 1;
        isRefresh = true;
        isFirstLoad = true;

        // 显示请求进度条
        rl_progressBar.setVisibility(View.VISIBLE);
        // Only the progress bar stays visible until setData or setFailData picks the next view.
        ll_result.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        // 请求服务器
        requestData();
    }

    /**
     * 从服务器获取商家列表
     */
    private void requestData() {
        // Strips "市" from the city name, so "广州市" is sent as "广州".
        String cityName = appContext.currentCity.cityName.replace("市", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("city", cityName);
        map.put("currentLatitude", String.valueOf(appContext.cityLoc.latitude));
        map.put("currentLongitude", String.valueOf(appContext.cityLoc.longtitude));
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("shopCategoryTagId", classifyPos);
        map.put("shopCategorySubTagId", classifyPosSub);
        map.put("districtId", cityPos);
        map.put("sortTypeId", sortPos);
        map.put("keyWords", keyword);
        // The post returns at once; the reply arrives later in requestCallBack, which routes it to
        // setData or setFailData.
        NetUtils.getInstance().httpPost("http://www.shopapp.example/app-api/api/shop/shops-sell-list", map, requestCallBack);
    }

    // 当获取数据成功时更新UI
    protected void setData(String result) {
        // The reply is expected to hold the stores in its data field; the page size is what drives
        // the branches below.
        StoreSellList storeSellList = new Gson().fromJson(result, StoreSellList.class);
        List<Store> datas = storeSellList.data;
        Log.e("", "加载大小:" + datas.size());

        rl_progressBar.setVisibility(View.GONE);

        // 不是刷新页面,加在下一页数据，添加完后通知更新 businessSellingAdapter
        if (!isRefresh) { // 当前请求不是刷新操作(加载更多操作)
            // Load-more path: the new page is appended to the stores and to the expand flags, and
            // existing rows keep their state.
            mListView.setResultSize(datas.size());
            mListView.onLoadComplete();
            storeSellingList.addAll(datas);

            // 生成展开
            for (int i = 0; i < datas.size(); i++) {
                itemExpandList.add(false);
            }

            businessSellingAdapter.notifyDataSetChanged();
        }
        // 刷新操作，
        else {
            // 刷新操作，首次加载,service返回数据为空，显示空信息
            if (isFirstLoad && datas.size() == 0) {
                // Only a first load that returns nothing shows the empty message. A later refresh
                // with zero stores takes the else branch and leaves an empty list.
                ll_result.setVisibility(View.VISIBLE);
                img_result.setBackgroundResource(R.drawable.result_coupon);
                tv_result.setText("暂无此类优惠，看看别的吧!");
                mListView.setVisibility(View.GONE);
            }
            // 刷新操作，数据正常
            else {
                // Refresh path: the list is replaced and every expand flag resets to false.
                mListView.setResultSize(datas.size());
                // 只有首次加载才出现动画效果
                if (isFirstLoad) {
                    mListView.setVisibility(View.VISIBLE);
                    // The list was hidden by reRequest, so it has to be shown before the fade-in
                    // plays.
                    mListView.startAnimation(anim_show);
                }

                // 非首次加载，加载完成通知
                if (!isFirstLoad) {
                    // Only a pull-to-refresh has a running refresh indicator to end; a first load
                    // came from the progress bar.
                    mListView.onRefreshComplete();
                }

                storeSellingList.clear();
                storeSellingList.addAll(datas);

                itemExpandList.clear();

                // 生成展开
                for (int i = 0; i < datas.size(); i++) {
                    itemExpandList.add(false);
                }

                // After this first filled page, failures no longer clear the screen and only show
                // a toast.
                isFirstLoad = false;

                businessSellingAdapter.notifyDataSetChanged();
            }
        }
    }

    // 当获取数据失败时更新UI
    protected void setFailData() {

        rl_progressBar.setVisibility(View.GONE);

        // 首次加载
        if (isFirstLoad) {
            // On a first-load failure the retry message goes into ll_result, whose click listener
            // calls reRequest.
            ll_result.setVisibility(View.VISIBLE);
            img_result.setBackgroundResource(R.drawable.off_net);
            tv_result.setText("网络出错，请点击重试");
        }
        // 非首次加载
        else {
            // Later failures end whichever list indicator is running and keep the stores already
            // shown.
            if (isRefresh) {
                mListView.onRefreshComplete();
            } else {
                pageIndex--;
                mListView.onLoadComplete();
            }

            Toast.makeText(this, "网络不给力，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A city chosen in SelectCityActivity (rl_city) reloads the area filter, whose answer
        // resets the district and requests the new city's results.
        if (appContext.currentCity.cityId != cityId) {
            autoSpinner.changeCity(appContext.currentCity.cityName);
            // Recording the new city means later resumes with the same city do not reload the
            // filter again.
            cityId = appContext.currentCity.cityId;
        }

        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPause(this);
    }

    private class SpinnerInterfaceImp implements SpinnerInterface {

        @Override
        public void onSpinnerItemClick(String classifyPos, String classifyPosSub,
                                       String cityPos, String sortPos) {
            // Spinner选中--进行条件查询

            SearchDetailActivity.this.classifyPos = classifyPos; // 业务类型ID
            SearchDetailActivity.this.classifyPosSub = classifyPosSub; // 业务类型子ID
            SearchDetailActivity.this.cityPos = cityPos; // 区ID
            SearchDetailActivity.this.sortPos = sortPos; // 排序类型ID

            // Every filter pick restarts at page 1, shows the progress bar and replaces the
            // current results.
            reRequest();


        }
    }
}
