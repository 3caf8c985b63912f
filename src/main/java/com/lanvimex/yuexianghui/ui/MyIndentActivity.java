/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and load-more. onCreate
 * sets up the views and the adapter, requests page 1, then wires the listeners. The refresh and
 * load listeners set pageIndex and isRefresh, and getNetDataIndent posts the page request.
 * handleIndentListData then either replaces indentContentList (refresh) or appends to it (load)
 * and notifies the adapter. isFirstLoad stays true until a non-empty first page arrives, and it
 * decides whether errors show the full-screen retry panel or only stop a list indicator. Tapping a
 * row opens MyIndentDetailsActivity with that order's id.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.adapter.MyIndentAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.IndentContent;
import com.lanvimex.yuexianghui.domain.MineIndent;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;
import com.lanvimex.yuexianghui.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */
public class MyIndentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 返回按钮
     */
    private RelativeLayout rl_back;
    /**
     * 订单列表
     */
    private AutoListView lv_indent_details;
    /**
     * Loading overlay, hidden when either callback of getNetDataIndent fires and shown again only
     * by reRequestData.
     */
    private RelativeLayout rl_progressBar;

    /**
     * Result panel: the image and text switch between the network-error and no-orders states, and
     * a tap on ll_result calls reRequestData.
     */
    private ImageView img_result;
    private LinearLayout ll_result;
    private TextView tv_result;

    private MyIndentAdapter adapter;

    //  下拉刷新参数
    private boolean isRefresh = true;   // 上拉刷新还是下拉刷新，加载第一页为true  加载第二页即以后页面为false
    private boolean isFirstLoad = true; // 第一次加载数据
    private int pageIndex = 1;  // 页码数 默认为第一页

    /**
     * The same list instance is handed to the adapter in initView, so it is edited in place and
     * followed by notifyDataSetChanged rather than reassigned.
     */
    private List<IndentContent> indentContentList = new ArrayList<IndentContent>();
    private List<MineIndent> mineIndents;


    /**
     * initView must run first, because it creates the adapter and finds the views that the request
     * callbacks and registerListener use.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_indent);

        // 初始化控件
        initView();

        // 网络请求获取网络数据
        getNetDataIndent();

        // 注册监听器
        registerListener();
    }

    /**
     * 获取订单列表数据
     */
    private void getNetDataIndent() {
        String url = "https://www.app-server.example/app-api/api/order/my-order";

        // The current user's token is read without a null check, so a user must be signed in; it
        // is sent as t with the LoginMark value as c.
        String token = AppContext.instance.getCurrentUser().token;
        String c = LoginMark.getExamineTokenLegal();


        Map<String, String> map = new HashMap<>();
        map.put("t", token);
        map.put("c", c);

        // pageIndex is read when the request is built, so callers set it before calling; for
        // example, after one load-more it is 2.
        map.put("pageIndex", String.valueOf(pageIndex));
        NetUtils.getInstance().httpPost(url, map, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //解析数据
                String res = responseInfo.result;
                // The overlay is hidden before parsing, whatever code the reply carries.
                rl_progressBar.setVisibility(View.GONE);
                handleIndentListData(res);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // 网络错误时
                rl_progressBar.setVisibility(View.GONE);
                // Before the first page is shown, the retry panel stands in for the list.
                // Afterwards a refresh's indicator is stopped, or a load-more is completed.
                if (isFirstLoad) {
                    ll_result.setVisibility(View.VISIBLE);
                    img_result.setBackgroundResource(R.drawable.off_net);
                    tv_result.setText("网络出错，请点击重试");
                }else if (isRefresh) {
                    lv_indent_details.onRefreshComplete();
                }else{
                    // 加载更多失败：结束加载并退回页码，下次仍请求这一页
                    lv_indent_details.onLoadComplete();
                    pageIndex--;
                }
            }
        });
    }

    /**
     * 处理订单列表数据
     *
     * @param res 订单列表的json数据
     */
    private void handleIndentListData(String res) {
        //解析json数据
        MineIndent dataIndent = new Gson().fromJson(res, MineIndent.class);
        if (dataIndent != null) {
            List<IndentContent>  indentContents = dataIndent.data;
            // Any other code leaves the list unchanged. A null data field on SUCCESS counts as an
            // empty page.
            if (indentContents == null) {
                indentContents = new ArrayList<IndentContent>();
            }
            if ("SUCCESS".equals(dataIndent.code)) {
                if (indentContents != null) {
                    if (isRefresh) {// 刷新
                        // 判断是否为首次加载，如果不是首次加载，则需取消刷新
                        // 首次
                        if (isFirstLoad && indentContents.size() == 0) {
                            // Returning here keeps isFirstLoad true, so a later failure or empty
                            // page again shows the full-screen panel instead of stopping a refresh
                            // indicator.
                            lv_indent_details.setVisibility(View.GONE);
                            ll_result.setVisibility(View.VISIBLE);
                            img_result.setBackgroundResource(R.drawable.result_coupon);
                            tv_result.setText("亲，你还没有订单~~~");
                            return;
                        }
                        lv_indent_details.setVisibility(View.VISIBLE);
                        // Passes this page's item count to the list view, for both refresh pages
                        // and load-more pages.
                        lv_indent_details.setResultSize(indentContents.size());
                        // 刷新完毕调用内容
                        if (!isFirstLoad) {
                            // The very first load is started from onCreate, not by a pull gesture,
                            // so there is no refresh indicator to stop then.
                            lv_indent_details.onRefreshComplete();
                        }
                        // 先把数据清空然后再进行添加
                        indentContentList.clear();
                        indentContentList.addAll(indentContents);
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                    } else {// 加载
                        lv_indent_details.setResultSize(indentContents.size());
                        // 加载完毕调用内容
                        lv_indent_details.onLoadComplete();
                        // Appends after earlier pages: with 10 rows shown and 10 more returned,
                        // the adapter then holds 20.
                        indentContentList.addAll(indentContents);
                    }
                    // Runs for both branches once indentContentList holds the new rows.
                    adapter.notifyDataSetChanged();
                }
            } else if ("INVALID_SESSION".equals(dataIndent.code)) {
                // An expired session sends the user to QuickLoginActivity and closes this screen
                // without touching the list or its indicators.
                Intent intent = new Intent(MyIndentActivity.this, QuickLoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Other codes show the server's message and end the refresh or load-more.
                ToastUtil.show(dataIndent.msg);
                if (isRefresh) {
                    lv_indent_details.onRefreshComplete();
                } else {
                    // 加载更多失败：结束加载并退回页码，下次仍请求这一页
                    lv_indent_details.onLoadComplete();
                    pageIndex--;
                }
            }
        }
    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        // ll_result is clickable so that the error and empty panels act as a retry button.
        rl_back.setOnClickListener(this);
        ll_result.setOnClickListener(this);
        lv_indent_details.setOnItemClickListener(this);

        lv_indent_details.setOnRefreshListener(refreshListener);//下拉刷新
        lv_indent_details.setOnLoadListener(loadListener);//加载；


    }

    /**
     * 初始化控件
     */
    private void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);//返回按钮
        lv_indent_details = (AutoListView) findViewById(R.id.lv_indent_details);// 列表控件
        rl_progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);
        img_result = (ImageView) findViewById(R.id.img_result);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        tv_result = (TextView) findViewById(R.id.tv_result);


        adapter = new MyIndentAdapter(MyIndentActivity.this, indentContentList);
        lv_indent_details.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back area and the result panel are registered with this listener.
        switch (v.getId()) {
            case R.id.rl_back:// 回退
                finish();
                break;
            case R.id.ll_result:
                reRequestData();
                break;
            default:
                break;
        }
    }

    /**
     * 列表点击响应
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is offset by one when reading indentContentList, so position 1 opens
        // element 0.
        Intent intent = new Intent(MyIndentActivity.this, MyIndentDetailsActivity.class);
        // 传递订单ID
        intent.putExtra("orderId", indentContentList.get(position - 1).userOrderId);
        // 启动订单详情Activity
        startActivity(intent);
    }

    /**
     * 重新请求数据(加载数据)
     */
    public void reRequestData() {
        // Resets to page 1 but leaves isRefresh as it was; the list and panel stay hidden until
        // the reply decides which to show.
        pageIndex = 1;
        rl_progressBar.setVisibility(View.VISIBLE);

        ll_result.setVisibility(View.GONE);
        lv_indent_details.setVisibility(View.GONE);
        // 网络请求
        getNetDataIndent();
    }


    private AutoListView.OnRefreshListener refreshListener = new AutoListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // 加载最新数据
            isRefresh = true;
            // A refresh always restarts from page 1 and, on success, replaces the whole list.
            pageIndex = 1;
            getNetDataIndent();

        }
    };
    private AutoListView.OnLoadListener loadListener = new AutoListView.OnLoadListener() {
        @Override
        public void onLoad() {
            // 加载更多
            pageIndex++;
            // pageIndex is raised before the request and lowered again on failure; for example, a
            // failed request for page 3 leaves it at 2, so the next load asks for 3 again.
            isRefresh = false;
            getNetDataIndent();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // StatService calls are paired in onResume and onPause to record page statistics.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);

    }
}
