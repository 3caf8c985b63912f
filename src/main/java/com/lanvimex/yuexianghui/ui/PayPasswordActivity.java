/*
 * Sets or changes the six-digit pay password. onCreate asks the server through is-set-pay-pwd
 * whether one exists; the answer fills isSetPayPassword, labels the state and shows or hides the
 * current-password field and its label. updatePayPassword checks the input locally, hashes each
 * field with CommonUtils.md5 and posts update-pay-pwd. Both calls go through request, which adds
 * the session token "t" and the value "c" before posting to URL plus the path. An INVALID_SESSION
 * answer to either call opens QuickLoginActivity.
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
import com.lanvimex.yuexianghui.domain.BaseDomain;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置或修改支付密码（6位数字），余额支付时使用
 */
public class PayPasswordActivity extends Activity implements View.OnClickListener {

	/**
	 * Base address; request appends the action path, such as "is-set-pay-pwd", to it.
	 */
	private static final String URL = "https://www.shop-api.example/app-api/api/user/";
	private EditText et_currentPwd;
	private EditText et_newPwd;
	private EditText et_confirmNewPwd;
	private TextView tv_is_set;
	// 未设置过时不需要输入当前支付密码
	private boolean isSetPayPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_password);
		et_currentPwd = (EditText) findViewById(R.id.et_currentPwd);
		et_newPwd = (EditText) findViewById(R.id.et_newPwd);
		et_confirmNewPwd = (EditText) findViewById(R.id.et_confirmNewPwd);
		tv_is_set = (TextView) findViewById(R.id.tv_is_set);
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.btn_updatePwd).setOnClickListener(this);
		// Starts with an empty map; request adds "t" and "c", which are the only parameters of
		// this query.
		request("is-set-pay-pwd", new HashMap<String, String>(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				IsSet isSet = new Gson().fromJson(responseInfo.result, IsSet.class);
				if ("SUCCESS".equals(isSet.code)) {
					// Gson leaves the primitive false when the data field is absent, which then
					// reads as "not set".
					isSetPayPassword = isSet.data;
					tv_is_set.setText(isSetPayPassword ? "已设置" : "未设置");
					// The old-password field and its label share one visibility, so both appear
					// only when a password already exists.
					int visibility = isSetPayPassword ? View.VISIBLE : View.GONE;
					findViewById(R.id.llyout_et_old_passwod).setVisibility(visibility);
					findViewById(R.id.tv_currentpwd).setVisibility(visibility);
				} else if ("INVALID_SESSION".equals(isSet.code)) {
					toLogin();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.show("数据获取失败，请稍候重试");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_updatePwd:
				updatePayPassword();
				break;
			case R.id.rl_back:
				finish();
				break;
		}
	}

	private void updatePayPassword() {
		String oldPassword = et_currentPwd.getText().toString();
		String newPassword = et_newPwd.getText().toString();
		String reNewPassword = et_confirmNewPwd.getText().toString();
		// isSetPayPassword stays false until is-set-pay-pwd answers SUCCESS, so before then the
		// current password is neither required nor sent. The checks run in order and the first
		// failing one shows its toast and stops the update.
		if (isSetPayPassword && TextUtils.isEmpty(oldPassword)) {
			ToastUtil.show("当前支付密码不能为空");
			return;
		} else if (!newPassword.matches("\\d{6}")) {
			ToastUtil.show("支付密码为6位数字");
			return;
		} else if (!newPassword.equals(reNewPassword)) {
			ToastUtil.show("两次密码输入不一致，请重新输入");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// The old password is sent only when one exists, matching the field hidden in onCreate.
		if (isSetPayPassword) {
			map.put("oldPayPassword", CommonUtils.md5(oldPassword));
		}
		map.put("newPayPassword", CommonUtils.md5(newPassword));
		// Both copies go hashed; they are equal here because the check above passed.
		map.put("reNewPayPassword", CommonUtils.md5(reNewPassword));
		request("update-pay-pwd", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				BaseDomain result = new Gson().fromJson(responseInfo.result, BaseDomain.class);
				if ("SUCCESS".equals(result.code)) {
					ToastUtil.show("支付密码设置成功");
					// The screen closes only on SUCCESS; other answers keep it open for another
					// try.
					finish();
				} else if ("INVALID_SESSION".equals(result.code)) {
					toLogin();
				} else {
					ToastUtil.show(result.msg);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.show("数据获取失败，请稍候重试");
			}
		});
	}

	/**
	 * Adds "t" and "c" into the map the caller passed, so the caller's map gains these two entries
	 * before posting.
	 */
	private void request(String path, Map<String, String> map, RequestCallBack<String> callBack) {
		map.put("t", AppContext.instance.getCurrentUser().token);
		map.put("c", LoginMark.getExamineTokenLegal());
		NetUtils.getInstance().httpPost(URL + path, map, callBack);
	}

	/**
	 * Opens the login screen on top; this screen stays in the back stack.
	 */
	private void toLogin() {
		startActivity(new Intent(this, QuickLoginActivity.class));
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

	/**
	 * Response shape for the is-set query: the code and msg from BaseDomain plus a boolean data
	 * field.
	 */
	static class IsSet extends BaseDomain {
		boolean data;
	}
}
