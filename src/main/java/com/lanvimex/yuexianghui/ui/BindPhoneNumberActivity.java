/*
 * Binds a new mobile number to the signed-in account in two steps: send an auth code to the
 * number, then submit the number with that code. Both steps go through request, where a null
 * authCode means the send step and a non-null code means the bind step. TimeCount locks the send
 * button for 60 seconds after each send and restores it when the time runs out. After a successful
 * bind the cached user's account and mobile number are changed to the new number.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.BaseDomain;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;
import com.lanvimex.yuexianghui.utils.ValidatorUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定新手机号：验证码发到新号码，验证后新号码成为登录账号
 */
public class BindPhoneNumberActivity extends Activity implements View.OnClickListener {

	/**
	 * request appends either "bind-phone-send-auth-code" or "bind-phone" to this base.
	 */
	private static final String URL = "https://www.shop-api.example/app-api/api/user/";
	private EditText et_phonenumber;
	private EditText et_auth_code;
	private TextView btn_send_authcode;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone_number);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		btn_send_authcode = (TextView) findViewById(R.id.btn_send_authcode);
		btn_send_authcode.setOnClickListener(this);
		findViewById(R.id.btn_bind).setOnClickListener(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
		// The timer runs for 60000 ms and ticks every 1000 ms, so the label counts down from about
		// 60 to 1.
		time = new TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send_authcode:
				if (checkPhone()) {
					// The timer starts before the request is sent, so the button stays locked for
					// the full minute even if the send fails.
					time.start();
					request("bind-phone-send-auth-code", null);
				}
				break;
			case R.id.btn_bind:
				if (!checkPhone()) {
					return;
				} else if (TextUtils.isEmpty(et_auth_code.getText().toString())) {
					ToastUtil.show("请输入验证码");
					return;
				}
				// Unlike the phone number, the code is sent without trimming.
				request("bind-phone", et_auth_code.getText().toString());
				break;
			case R.id.rl_back:
				finish();
				break;
		}
	}

	private boolean checkPhone() {
		String phone = et_phonenumber.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show("请输入电话号码");
			return false;
		} else if (!ValidatorUtils.isMobilePhone(phone)) {
			ToastUtil.show("请输入正确的手机号码");
			return false;
		}
		return true;
	}

	/**
	 * authCode为空时发送验证码，否则绑定
	 */
	private void request(String path, final String authCode) {
		// The phone number is read once, before sending, and captured, so the cached user gets the
		// number that was actually sent even if the field changes while the request runs.
		final String phone = et_phonenumber.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", AppContext.instance.getCurrentUser().token);
		map.put("c", LoginMark.getExamineTokenLegal());
		map.put("mobileNumber", phone);
		if (authCode != null) {
			map.put("authCode", authCode);
		}
		NetUtils.getInstance().httpPost(URL + path, map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				BaseDomain result = new Gson().fromJson(responseInfo.result, BaseDomain.class);
				// An expired session is checked first for both steps.
				if ("INVALID_SESSION".equals(result.code)) {
					startActivity(new Intent(BindPhoneNumberActivity.this, QuickLoginActivity.class));
				} else if (authCode != null && "SUCCESS".equals(result.code)) {
					User user = AppContext.instance.getCurrentUser();
					user.account = phone;
					user.mobileNumber = phone;
					// The changed user is stored back through setUser, so the new number becomes
					// the account.
					AppContext.instance.setUser(user);
					ToastUtil.show("绑定成功");
					finish();
				} else {
					ToastUtil.show(result.msg);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.show("数据获取失败，请稍后重试");
			}
		});
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button's text, clickability and colours when the minute is up.
			btn_send_authcode.setText("获取验证码");
			btn_send_authcode.setClickable(true);
			btn_send_authcode.setBackgroundResource(R.drawable.frame_red_circle);
			btn_send_authcode.setTextColor(getResources().getColor(R.color.orange));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Re-applied on every tick. Integer division shows whole seconds, for example 59400 ms
			// remaining displays 59.
			btn_send_authcode.setClickable(false);
			btn_send_authcode.setBackgroundResource(R.drawable.frame_gray_circle);
			btn_send_authcode.setTextColor(getResources().getColor(R.color.gray));
			btn_send_authcode.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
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
