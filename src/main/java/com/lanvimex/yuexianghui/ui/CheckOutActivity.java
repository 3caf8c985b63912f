/*
 * Checkout screen: reads the total passed under the intent extra "sumPrice" and displays it with a
 * 元 suffix. It lets the user pick one of two payment options, swapping their check icons so that
 * the tapped one shows select_on and the other select_off. The back view finishes the screen, and
 * no request is made in this code.
 */
package com.lanvimex.yuexianghui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;

/**
 * 收银台页面
 *
 */
public class CheckOutActivity extends Activity implements View.OnClickListener {

    private RelativeLayout include_back;
    private RelativeLayout rl_zhifubao_select;
    private RelativeLayout rl_weixin_select;
    private ImageView iv_zhifubao_select;
    private ImageView iv_weixin_select;
    /**
     * Raw string from the intent; null when the extra is missing, in which case the total shows as
     * "null元".
     */
    private String sumPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        sumPrice = getIntent().getStringExtra("sumPrice");
        initView();
        // 显示合计金额，与商品页的 "N元" 一致
        ((TextView) findViewById(R.id.tv_sum_money)).setText(sumPrice + "元");
        initListener();
    }

    private void initListener() {
        include_back.setOnClickListener(this);
        rl_zhifubao_select.setOnClickListener(this);
        rl_weixin_select.setOnClickListener(this);
    }

    private void initView() {
        include_back = (RelativeLayout) findViewById(R.id.include_back);
        rl_zhifubao_select = (RelativeLayout) findViewById(R.id.rl_zhifubao_select);
        rl_weixin_select = (RelativeLayout) findViewById(R.id.rl_weixin_select);
        iv_zhifubao_select = (ImageView) findViewById(R.id.iv_zhifubao_select);
        iv_weixin_select = (ImageView) findViewById(R.id.iv_weixin_select);
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.include_back:
                finish();
                break;
            case R.id.rl_weixin_select:
                changeIcon(true, false);
                break;
            case R.id.rl_zhifubao_select:
                changeIcon(false, true);
                break;
        }
    }

    /**
     * View.setBackground was added in API level 16, so the lint check for newer APIs is
     * suppressed.
     */
    @SuppressLint("NewApi")
	private void changeIcon(boolean isChangeWeChat_select, boolean isChangeZhiFuBao_select) {
        // The two flags are expected to differ; true/true or false/false match neither branch and
        // leave both icons unchanged.
        if (isChangeWeChat_select && !isChangeZhiFuBao_select) {
            iv_weixin_select.setBackground(getResources().getDrawable(R.drawable.select_on));
            iv_zhifubao_select.setBackground(getResources().getDrawable(R.drawable.select_off));
        } else if (!isChangeWeChat_select && isChangeZhiFuBao_select) {
            iv_zhifubao_select.setBackground(getResources().getDrawable(R.drawable.select_on));
            iv_weixin_select.setBackground(getResources().getDrawable(R.drawable.select_off));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
