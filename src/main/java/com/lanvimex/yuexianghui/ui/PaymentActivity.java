/*
 * Checkout for one order whose id, title, prices and display text arrive as intent extras.
 * choosePayType keeps payType, the three check boxes, the password field and the amount label in
 * step; onCreate picks the wallet when the balance covers the total, otherwise Alipay. pay sends
 * the user to login when there is no token and otherwise dispatches on payType: the wallet posts
 * to order/pay with payRequestCallBack, Alipay runs PayTask on a worker thread and hands its
 * result string to alipayHandler, and WeChat sends a PayReq. A wallet SUCCESS or an Alipay status
 * of "9000" ends in showPaySuccess.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.BaseDomain;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 收银台：订单信息，余额支付（服务器扣款），支付宝和微信支付
 */
public class PaymentActivity extends Activity implements View.OnClickListener {

	/**
	 * These three strings are the only values payType takes; the wallet one is also sent as the
	 * "payType" request parameter.
	 */
	private static final String PAY_WALLET = "wallet";
	private static final String PAY_ALIPAY = "alipay";
	private static final String PAY_WECHAT = "wechat";

	/**
	 * Used as a single choice: choosePayType checks exactly one of them.
	 */
	private CheckBox cb_yue_balance, cb_alipay, cb_wechat;
	private EditText et_password;
	private TextView tv_need_to_pay;
	private ProgressDialog progressDialog;

	/**
	 * userOrderId is sent as the order id to the server, Alipay and WeChat; couponTitle becomes
	 * the Alipay subject.
	 */
	private String userOrderId, couponTitle;
	private double totalPrice, systemWalletAmount;
	// 当前支付方式
	private String payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		Intent intent = getIntent();
		userOrderId = intent.getStringExtra("userOrderId");
		couponTitle = intent.getStringExtra("couponTitle");
		totalPrice = intent.getDoubleExtra("totalPrice", 0);
		// Both amounts default to 0 when their extras are missing, and then the wallet is chosen
		// below because 0 >= 0.
		systemWalletAmount = intent.getDoubleExtra("systemWalletAmount", 0);

		// 订单信息
		((TextView) findViewById(R.id.tv_couponTitle)).setText(couponTitle);
		((TextView) findViewById(R.id.tv_store_name)).setText(intent.getStringExtra("storeName"));
		((TextView) findViewById(R.id.tv_purpose)).setText(intent.getStringExtra("purpose"));
		((TextView) findViewById(R.id.tv_price)).setText(intent.getDoubleExtra("price", 0) + "元");
		((TextView) findViewById(R.id.tv_pay_num)).setText("x" + intent.getIntExtra("num", 0));
		((TextView) findViewById(R.id.tv_total_pay)).setText(totalPrice + "元");
		((TextView) findViewById(R.id.tv_systemWalletAmount)).setText("可用余额" + systemWalletAmount + "元");

		cb_yue_balance = (CheckBox) findViewById(R.id.cb_yue_balance);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		cb_wechat = (CheckBox) findViewById(R.id.cb_wechat);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_need_to_pay = (TextView) findViewById(R.id.tv_need_to_pay);
		progressDialog = new ProgressDialog(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_yue_balance).setOnClickListener(this);
		findViewById(R.id.rl_alipay).setOnClickListener(this);
		findViewById(R.id.rl_weixin).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		// The balance is offered first when it covers the total; the server decides in the end.
		choosePayType(systemWalletAmount >= totalPrice ? PAY_WALLET : PAY_ALIPAY);
	}

	/**
	 * Sets payType and every dependent view in one place, so the boxes, password field and label
	 * never disagree with payType.
	 */
	private void choosePayType(String type) {
		payType = type;
		cb_yue_balance.setChecked(PAY_WALLET.equals(type));
		cb_alipay.setChecked(PAY_ALIPAY.equals(type));
		cb_wechat.setChecked(PAY_WECHAT.equals(type));
		// 支付密码只用于余额支付
		et_password.setVisibility(PAY_WALLET.equals(type) ? View.VISIBLE : View.GONE);
		// For example, with totalPrice 25.0 the wallet shows "余额支付：25.0元" and the other two show
		// "还需支付：25.0元".
		tv_need_to_pay.setText((PAY_WALLET.equals(type) ? "余额支付：" : "还需支付：") + totalPrice + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_yue_balance:
			choosePayType(PAY_WALLET);
			break;
		case R.id.rl_alipay:
			choosePayType(PAY_ALIPAY);
			break;
		case R.id.rl_weixin:
			choosePayType(PAY_WECHAT);
			break;
		case R.id.btn_pay:
			pay();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty or null token sends the user to QuickLoginActivity instead of paying.
	 */
	private void pay() {
		String token = AppContext.instance.getCurrentUser().token;
		if (TextUtils.isEmpty(token)) {
			startActivity(new Intent(this, QuickLoginActivity.class));
		} else if (PAY_WALLET.equals(payType)) {
			payByWallet(token);
		} else if (PAY_ALIPAY.equals(payType)) {
			payByAlipay();
		} else {
			payByWechat();
		}
	}

	/**
	 * The server moves the money from the wallet, marks the order paid and gives the coupons. The
	 * pay password goes along only when one is typed, hashed as the login password is.
	 */
	private void payByWallet(String token) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", token);
		map.put("c", LoginMark.getExamineTokenLegal());
		map.put("userOrderId", userOrderId);
		map.put("payType", PAY_WALLET);
		// The input is trimmed first, so a password of only spaces counts as empty.
		String payPassword = et_password.getText().toString().trim();
		if (!TextUtils.isEmpty(payPassword)) {
			map.put("payPassword", CommonUtils.md5(payPassword));
		}
		progressDialog.setMessage("支付中，请稍后...");
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog stays up until payRequestCallBack dismisses it on success or failure.
		progressDialog.show();
		NetUtils.getInstance().httpPost("https://www.shop.example/app-api/api/order/pay", map, payRequestCallBack);
	}

	/**
	 * Used only by payByWallet; both branches dismiss the progress dialog before reacting.
	 */
	private RequestCallBack<String> payRequestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();
			ToastUtil.show("网络请求失败，请重试");
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			progressDialog.dismiss();
			// Only code and msg are read from the reply.
			BaseDomain result = new Gson().fromJson(responseInfo.result, BaseDomain.class);
			if ("SUCCESS".equals(result.code)) {
				showPaySuccess();
			} else if ("BUSINESS_ERROR".equals(result.code)) {
				// 例如余额不足，订单仍未支付
				ToastUtil.show(result.msg);
			} else if ("INVALID_SESSION".equals(result.code)) {
				startActivity(new Intent(PaymentActivity.this, QuickLoginActivity.class));
			} else {
				// Any code not handled above gets a generic retry message.
				ToastUtil.show("数据出错，请重试");
			}
		}
	};

	// 支付宝支付须在子线程调用，结果交给主线程
	private Handler alipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created during construction on the main thread, so this runs on the
			// main thread. For example, a result of "resultStatus={9000};memo={}" yields "9000"
			// and succeeds, while "resultStatus={6001};memo={}" or a null result shows the failure
			// toast.
			if ("9000".equals(getResultStatus((String) msg.obj))) {
				showPaySuccess();
			} else {
				ToastUtil.show("支付宝支付未完成，订单未支付");
			}
		}
	};

	private void payByAlipay() {
		// For example, userOrderId "A1", couponTitle "T" and totalPrice 25.0 give
		// "out_trade_no=A1&subject=T&total_amount=25.0".
		final String orderInfo = "out_trade_no=" + userOrderId + "&subject=" + couponTitle + "&total_amount=" + totalPrice;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends and returns its result string,
				// which is why it runs on this thread; true asks the SDK to show its own loading
				// view.
				String result = new PayTask(PaymentActivity.this).pay(orderInfo, true);
				// The result string travels as the message's obj; the 0 is an unused what code.
				alipayHandler.sendMessage(alipayHandler.obtainMessage(0, result));
			}
		}).start();
	}

	// 从 resultStatus={9000};memo={...} 中取出 9000
	private String getResultStatus(String result) {
		// Finds the key, then returns the text between the "{" after it and the next "}". For
		// example, "resultStatus={9000};memo={}" gives "9000", and a null result or one without
		// the key gives null.
		String key = "resultStatus={";
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return null;
		}
		start += key.length();
		return result.substring(start, result.indexOf("}", start));
	}

	private void payByWechat() {
		// The API object is created with a null app id.
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		if (!api.isWXAppInstalled()) {
			ToastUtil.show("未安装微信客户端，请安装后支付");
			return;
		}
		PayReq req = new PayReq();
		// Only prepayId is filled, taken straight from userOrderId.
		req.prepayId = userOrderId;
		// The outcome would come back to a WeChat result screen; without a request taken the order
		// stays unpaid.
		if (!api.sendReq(req)) {
			// sendReq returning false means WeChat did not take the request, so nothing was paid.
			ToastUtil.show("微信支付未完成，订单未支付");
		}
	}

	private void showPaySuccess() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_pay_success);
		// Not cancelable, so the button below is the only way out of the dialog.
		dialog.setCancelable(false);
		dialog.findViewById(R.id.btn_lookMyCoupon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// MyCouponActivity closes the order and coupon detail screens
				Intent intent = new Intent(PaymentActivity.this, MyCouponActivity.class);
				// Tells MyCouponActivity it was opened from a payment.
				intent.putExtra("isFromPay", true);
				startActivity(intent);
				// Finishing here keeps Back from returning to a checkout for an order that is
				// already paid.
				finish();
			}
		});
		dialog.show();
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
