/*
 * Logs in with an account and password. Both must be non-empty; the account is sent as
 * mobileNumber and the password only as its CommonUtils.md5 hash. On SUCCESS the returned user is
 * stored in AppContext and the screen closes. The quick login link replaces this screen, while the
 * forgot-password link opens on top of it.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.lanvimex.yuexianghui.domain.Login;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号密码登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText et_username;
	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
		findViewById(R.id.tv_quick_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				login();
				break;
			case R.id.tv_forget:
				startActivity(new Intent(this, ForgetLoginPasswordActivity_new.class));
				break;
			case R.id.tv_quick_login:
				startActivity(new Intent(this, QuickLoginActivity.class));
				// Finishing here means going back from quick login does not return to this screen.
				finish();
				break;
			case R.id.rl_back:
				finish();
				break;
		}
	}

	private void login() {
		String username = et_username.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces are part of what gets hashed.
		String password = et_password.getText().toString();
		if (TextUtils.isEmpty(username)) {
			ToastUtil.show("请输入账号");
			return;
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.show("请输入密码");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobileNumber", username);
		// The plain password never leaves the device; only the output of CommonUtils.md5 is sent.
		map.put("password", CommonUtils.md5(password));
		map.put("loginSource", "Android");
		NetUtils.getInstance().httpPost("https://api.example/app-api/api/user/login", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// If the response cannot be parsed, the exception is only logged: no message is
				// shown and the screen stays open.
				try {
					Login login = new Gson().fromJson(responseInfo.result, Login.class);
					if ("SUCCESS".equals(login.code)) {
						// login.data becomes the current user, whose token the other screens send
						// as t.
						AppContext.instance.setUser(login.data);
						finish();
					} else {
						ToastUtil.show(login.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.show("数据获取失败，请稍后重试");
			}
		});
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
