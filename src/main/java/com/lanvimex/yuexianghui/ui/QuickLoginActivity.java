/*
 * Logs a user in with a phone number and an auth code, and can also request that code from the
 * server. onCreate binds the views and click listeners, and onClick sends each tap to the right
 * action. sendAuthCode starts a 60-second countdown that locks the send button, then posts the
 * number. loginValidate copies both inputs into fields, checks they are non-empty, and posts them.
 * On a "SUCCESS" reply it stores the user in AppContext and closes the screen.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.Login;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷登录
 *
 */
public class QuickLoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Both fields are refreshed from the inputs on every relevant click, and judgeInputIsLegal
	 * reads them, so they must be set before it runs.
	 */
	private String phoneNumber = "";
	private String authCode = "";

	private RelativeLayout rl_back;
	private TextView btn_send_authcode;
	private TextView btn_login;
	private EditText et_phonenumber;
	private EditText et_auth_code;
	private TextView tv_account_login;
	/**
	 * Countdown that keeps the send button locked between requests; it is built in initView and
	 * cancelled in onDestroy.
	 */
	private TimeCount time;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_login);
		// initView must run before registerListener, because the listeners are attached to views
		// that initView looks up.
		initView();
		registerListener();
	}

	private void registerListener() {
		rl_back.setOnClickListener(this);
		btn_send_authcode.setOnClickListener(this);
		tv_account_login.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		btn_send_authcode = (TextView) findViewById(R.id.btn_send_authcode);
		btn_login = (TextView) findViewById(R.id.btn_login);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		tv_account_login = (TextView) findViewById(R.id.tv_account_login);
		// setFlags replaces every paint flag with the underline flag alone, which is why
		// anti-aliasing is switched back on next.
		tv_account_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_account_login.getPaint().setAntiAlias(true);
		appContext = AppContext.instance;
		// 60000 ms in total with a 1000 ms interval gives roughly one label update per second for
		// a minute.
		time = new TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send_authcode:
				sendAuthCode();
				break;
			case R.id.btn_login:
				loginValidate();
				break;
			case R.id.tv_account_login:
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				// Finishing here means pressing back from LoginActivity does not return to this
				// screen.
				finish();
				break;
			case R.id.rl_back:
				finish();
				break;
		}
	}

	private void loginValidate() {
		// The number is trimmed, so input made only of spaces counts as empty.
		phoneNumber = et_phonenumber.getText().toString().trim();
		authCode = et_auth_code.getText().toString();
		if (!judgeInputIsLegal()) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("mobileNumber", phoneNumber);
		map.put("authCode", authCode);
		map.put("loginSource", "Android");
		String url = "https://api.example/app-api/api/user/shortcut-login";
		// The reply is parsed into Login, and only code "SUCCESS" stores login.data and closes the
		// screen; any other code shows the server's message.
		NetUtils.getInstance().httpPost(url, map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String res = responseInfo.result;
				try {
					Login login = new Gson().fromJson(res, Login.class);
					if ("SUCCESS".equals(login.code)) {
						appContext.setUser(login.data);
						finish();
					} else {
						ToastUtil.show(login.msg);
					}
				}catch (Exception e){
					e.printStackTrace();
					ToastUtil.show("数据获取失败，请稍后重试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.show("数据获取失败，请稍后重试");
			}
		});
	}

	/**
	 * The phone check comes first, so when both inputs are empty only the phone prompt is shown.
	 */
	private boolean judgeInputIsLegal() {
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show("请输入电话号码");
			return false;
		} else if (TextUtils.isEmpty(authCode)) {
			ToastUtil.show("请输入验证码");
			return false;
		}
		return true;
	}

	private void sendAuthCode() {
		phoneNumber = et_phonenumber.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show("请输入电话号码");
		} else {
			// The timer starts before the request is sent, so the button stays locked for the full
			// minute even if the request fails.
			time.start();
			Map<String, String> map = new HashMap<>();
			map.put("mobileNumber", phoneNumber);
			String url = "https://api.example/app-api/api/user/shortcut-login-send-auth-code";
			NetUtils.getInstance().httpPost(url, map,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject obj;
							try {
								obj = new JSONObject(responseInfo.result);
								// The server's msg is shown whatever the outcome; a reply without
								// "msg" makes getString throw, which falls into the catch below.
								ToastUtil.show(obj.getString("msg"));
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.show("发送验证码失败,请稍候重试");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.show("数据获取失败，请稍后重试");
						}
					});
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they cannot update views after the activity is gone.
		time.cancel();
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label, clickability and colours that onTick changed.
			btn_send_authcode.setText("获取验证码");
			btn_send_authcode.setClickable(true);
			btn_send_authcode.setBackgroundResource(R.drawable.frame_red_circle);
			btn_send_authcode.setTextColor(getResources().getColor(R.color.orange));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// CountDownTimer delivers its first tick right after start, so the button locks at
			// once.
			btn_send_authcode.setClickable(false);
			btn_send_authcode.setBackgroundResource(R.drawable.frame_gray_circle);
			btn_send_authcode.setTextColor(getResources().getColor(R.color.gray));
			// Integer division floors the remaining time, e.g. 59400 ms shows as 59.
			btn_send_authcode.setText("获取验证码" + "(" + millisUntilFinished
					/ 1000 + ")");
		}
	}
}
