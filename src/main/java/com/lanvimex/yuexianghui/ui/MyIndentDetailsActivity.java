/*
 * Shows one order's details and leads to payment. initView reads the order id from the "orderId"
 * extra, so it must run before getNetData, which appends that id to the request URL. onCreate
 * fires two independent requests: getAmountBalance fills amountBalance with the wallet balance,
 * and getNetData passes its reply to bindIndentDetailsData, which stores it in data and fills the
 * views. goPay needs both results. It checks data, then the amount, unit price, total and balance
 * in turn, parsing each, and starts PaymentActivity with them as extras only when all are present.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.AccountBalance;
import com.lanvimex.yuexianghui.domain.MyIndentDetails;
import com.lanvimex.yuexianghui.domain.MyIndentDetailsParse;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情
 */
public class MyIndentDetailsActivity extends Activity implements View.OnClickListener {

    /**
     * Gets one inflated item row for each successful bindIndentDetailsData call; it is not cleared
     * before a row is added.
     */
    private LinearLayout llyout_container;

    /**
     * 返回按钮
     */
    private RelativeLayout rl_back;
    /**
     * 订单交易状态
     */
    private TextView tv_indent_state_value;
    /**
     * 支付方式
     */
    private TextView tv_pay_way;
    /**
     * 商品总价格
     */
    private TextView tv_good_total_price;
    /**
     * 实际支付
     */
    private TextView tv_actual_pay;
    /**
     * 下单时间
     */
    private TextView tv_orders_time;
    /**
     * 去支付按钮
     */
    private TextView btn_go_pay;
    /**
     * 订单处理Layout
     */
    private RelativeLayout rl_intent_handle;

    /**
     * sv_content is shown on a successful reply and ll_result on a failed one; rl_progressBar
     * covers the screen until either arrives.
     */
    private ScrollView sv_content;
    private LinearLayout ll_result;
    private RelativeLayout rl_progressBar;
    private ImageView img_result;
    private TextView tv_result;



    // 订单ID
    private String indentId = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_indent_details_new);

        // 初始化控件
        initView();

        // 注册监听器
        registerListener();

        // Both requests are sent at once and may finish in either order, since neither uses the
        // other's result.
        getAmountBalance();
        // 网络请求获取响应数据
        getNetData();
    }

    /**
     * Wallet balance as a string from the server; it stays empty until a SUCCESS wallet reply, and
     * goPay treats empty as not yet known.
     */
    private String amountBalance = "";

    private void getAmountBalance() {
        String url = "https://www.app-server.example/app-api/api/user/user-wallet";
        String token = AppContext.instance.getCurrentUser().token;
        String c = LoginMark.getExamineTokenLegal();

        Map<String, String> map = new HashMap<>();
        map.put("t", token);
        map.put("c", c);
        NetUtils.getInstance().httpPost(url, map, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result;
                AccountBalance accountBalance = new Gson().fromJson(res, AccountBalance.class);
                // Only a SUCCESS response sets the balance. A failed request leaves it empty
                // without telling the user; goPay then asks for it again.
                if("SUCCESS".equals(accountBalance.code)){
                    amountBalance = accountBalance.data;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * 获取网络数据
     */
    private void getNetData() {
        // indentId is set in initView, so this URL is only complete after that has run.
        String url = "https://www.app-server.example/app-api/api/order/coupon-order/" + indentId;
        String token = AppContext.instance.getCurrentUser().token;
        String c = LoginMark.getExamineTokenLegal();

        Map<String, String> map = new HashMap<>();
        map.put("t", token);
        map.put("c", c);
        NetUtils.getInstance().httpGet(url, map, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The content is made visible before parsing, so on an error reply the unfilled
                // scroll view stays shown beside the toast.
                rl_progressBar.setVisibility(View.GONE);
                sv_content.setVisibility(View.VISIBLE);
                String res = responseInfo.result;
                bindIndentDetailsData(res);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                rl_progressBar.setVisibility(View.GONE);
                // On failure the retry panel appears; a tap on it, handled in onClick, hides the
                // panel, shows the overlay and calls getNetData again.
                ll_result.setVisibility(View.VISIBLE);
                img_result.setBackgroundResource(R.drawable.off_net);
                tv_result.setText("网络出错，请点击重试");
            }
        });
    }

    /**
     * Null until a reply with non-null data arrives; goPay checks this to refuse payment before
     * the details have loaded.
     */
    private MyIndentDetails data;
    /**
     * 绑定订单详情中的商品数据
     */
    private void bindIndentDetailsData(String res) {

        MyIndentDetailsParse  indentDetailsParse= new Gson().fromJson(res,MyIndentDetailsParse.class);
        // The session code is checked before data, so an INVALID_SESSION reply always redirects to
        // login, even if data is also present.
        if ("INVALID_SESSION".equals(indentDetailsParse.code)) {
            startActivity(new Intent(this, QuickLoginActivity.class));
            finish();
            return;
        } else if (indentDetailsParse.data == null) {
            // 其他错误只提示服务器的信息
            ToastUtil.show(indentDetailsParse.msg);
            return;
        }
        data =  indentDetailsParse.data;

        //绑定订单交易状态
        tv_indent_state_value.setText(data.orderStatusShow);

        // 绑定订单商品数据
        View view = null;
        TextView tv_good_name = null;
        TextView tv_good_num = null;
        TextView tv_good_price = null;
            // One row for the single coupon item: the title, the quantity as "x" plus amount (for
            // example x2), and the unit price as "￥" plus unitPrice.
            view = LayoutInflater.from(this).inflate(R.layout.item_indent_details, null);
            // 商品名称
            tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
            tv_good_name.setText(data.couponTitle);
            //商品的数量
            tv_good_num = (TextView) view.findViewById(R.id.tv_good_num);
            tv_good_num.setText("x" + data.amount);
            //商品的单价
            tv_good_price = (TextView) view.findViewById(R.id.tv_good_price);
            tv_good_price.setText("￥" + data.unitPrice);
            // 添加视图
            llyout_container.addView(view);

        // 绑定支付方式
        tv_pay_way.setText("支付宝支付");
        // 订单交易状态为4时隐藏去支付按钮
        if (!"1".equals(data.orderStatusId)) {
            // Only status "4" hides the button: "1" fails the outer test and any other value fails
            // the inner one, so both keep the button visible.
            if ("4".equals(data.orderStatusId)) {
                btn_go_pay.setVisibility(View.GONE);
            }
        }
        // 绑定商品总价格
        tv_good_total_price.setText(data.totalMoney + "元");
        // 实际支付
        tv_actual_pay.setText("￥"+data.totalMoney);
        // 绑定下单时间
        tv_orders_time.setText(data.creationTimeShow);
    }


    /**
     * 注册按钮监听器
     */
    private void registerListener() {
        // ll_result doubles as a retry button and btn_go_pay starts goPay; all three views are
        // handled in onClick.
        rl_back.setOnClickListener(this);
        ll_result.setOnClickListener(this);
        btn_go_pay.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 取出Intent中绑定的数据
        indentId = getIntent().getStringExtra("orderId");
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        llyout_container = (LinearLayout) findViewById(R.id.llyout_container);
        tv_indent_state_value = (TextView) findViewById(R.id.tv_indent_state_value);
        tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
        tv_good_total_price = (TextView) findViewById(R.id.tv_good_total_price);
        tv_actual_pay = (TextView) findViewById(R.id.tv_actual_pay);
        tv_orders_time = (TextView) findViewById(R.id.tv_orders_time);
        btn_go_pay = (TextView) findViewById(R.id.btn_go_pay);
        rl_intent_handle = (RelativeLayout) findViewById(R.id.rl_intent_handle);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        rl_progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);
        img_result = (ImageView) findViewById(R.id.img_result);
        tv_result = (TextView) findViewById(R.id.tv_result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:// 回退
                finish();
                break;
            case R.id.ll_result:
                // Retry shows the overlay and hides the panel before resending, which restores the
                // screen's starting state.
                rl_progressBar.setVisibility(View.VISIBLE);
                ll_result.setVisibility(View.GONE);
                getNetData();
                break;
            case R.id.btn_go_pay://去支付按钮
                goPay();
                break;
            default:
                break;
        }
    }

    /**
     * 去支付
     */
    private void goPay() {
        // 详情还未加载成功时不能支付
        if (data == null) {
            ToastUtil.show("获取数据失败，请重试");
            return;
        }
        // Extras are added as each check passes; if a later check fails, the intent is simply
        // dropped, so partial extras never reach PaymentActivity.
        Intent intent = new Intent(this, PaymentActivity.class);
        String amount = data.amount;
        if(TextUtils.isEmpty(amount)){
            ToastUtil.show("获取数据失败，请重试");
        }else{
            // amount must be an integer string for parseInt, so "2" gives num 2; the prices go
            // through parseDouble, so "9.90" gives 9.9.
            int num = Integer.parseInt(amount);
            intent.putExtra("num", num);

            intent.putExtra("userOrderId",data.userOrderId);
            if(TextUtils.isEmpty(data.unitPrice)){
                ToastUtil.show("获取数据失败，请重试");
            }else{
                double price = Double.parseDouble(data.unitPrice);
                intent.putExtra("price", price);
                if(TextUtils.isEmpty(data.totalMoney)){
                    ToastUtil.show("获取数据失败，请重试");
                }else{
                    double totalPrice = Double.parseDouble(data.totalMoney);
                    intent.putExtra("totalPrice", totalPrice);
                    if(TextUtils.isEmpty(amountBalance)){
                        ToastUtil.show("获取数据失败，请重试");
                        // 余额未取到时重新获取，下次点击即可支付
                        getAmountBalance();
                    }else {
                        // The balance is passed as a double under systemWalletAmount, together
                        // with the shop name and coupon title.
                        double wallet = Double.parseDouble(amountBalance);
                        intent.putExtra("systemWalletAmount", wallet);
                        intent.putExtra("storeName", data.shopName);
                        intent.putExtra("couponTitle", data.couponTitle);
                        startActivity(intent);
                    }
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // StatService calls are paired in onResume and onPause, as on the list screen.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);

    }
}
