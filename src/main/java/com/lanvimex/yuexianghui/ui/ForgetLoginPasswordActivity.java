/*
 * Resets the login password on a single screen: the user types a phone number, requests a
 * verification code, then submits the code and the new password twice. sendAuthCode and
 * findLoginPassword each copy the phone field into the shared phoneNumber field and POST a form
 * map through NetUtils. Gson parses each reply into BaseDomain, where code "SUCCESS" means success
 * and msg carries the server's text otherwise. TimeCount is a one-minute CountDownTimer that
 * restarts on each send request and locks and relabels the send button until it finishes.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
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
import com.lanvimex.yuexianghui.domain.BaseDomain;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetLoginPasswordActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_back;
	private TextView btn_send_authcode;
	private TextView btn_enture;
	private EditText et_phonenumber;
	private EditText et_auth_code;
	private EditText et_input_new_password;
	private EditText et_input_new_password_again;
	/**
	 * Created once in initView and restarted by every accepted send request.
	 */
	private TimeCount time;
	/**
	 * judgeInputIsLegal reads this field instead of taking the phone number as a parameter, so
	 * callers must refresh it from the input before validating.
	 */
	private String phoneNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_login_password);
		initView();
		registerListener();
	}

	private void registerListener() {
		btn_send_authcode.setOnClickListener(this);
		btn_enture.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		btn_enture.setOnClickListener(this);
	}

	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_input_new_password = (EditText) findViewById(R.id.et_input_new_password);
		et_input_new_password_again = (EditText) findViewById(R.id.et_input_new_password_again);
		btn_send_authcode = (TextView) findViewById(R.id.btn_send_authcode);
		btn_enture = (TextView) findViewById(R.id.btn_enture);
		// 60000 ms in total with a tick every 1000 ms, so the button label counts down in whole
		// seconds for one minute.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send_authcode:
				sendAuthCode();
				break;
			case R.id.btn_enture:
				findLoginPassword();
				break;
			case R.id.rl_back:
				this.finish();
				break;
			default:
		}
	}

	/**
	 * Stores the phone number before validating, so judgeInputIsLegal checks the current input. If
	 * validation fails, it returns without sending any request. Both password entries are sent as
	 * CommonUtils.md5 hashes rather than as typed text.
	 */
	private void findLoginPassword() {
		phoneNumber = et_phonenumber.getText().toString().trim();
		String autoCode = et_auth_code.getText().toString().trim();
		String newPassword = et_input_new_password.getText().toString().trim();
		String newPasswordAgain = et_input_new_password_again.getText().toString().trim();
		if (!judgeInputIsLegal(autoCode, newPassword, newPasswordAgain)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobileNumber", phoneNumber);
		map.put("authCode", autoCode);
		map.put("password", CommonUtils.md5(newPassword));
		map.put("repassword", CommonUtils.md5(newPasswordAgain));
		NetUtils.getInstance().httpPost("https://www.app-service.example/app-api/api/user/retrieve-password", map, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String res = responseInfo.result;
				BaseDomain baseDomain = new Gson().fromJson(res, BaseDomain.class);
				// With the constant on the left, a null code compares false instead of throwing.
				// On success the screen closes; otherwise the server's msg is shown and the inputs
				// stay as typed.
				if ("SUCCESS".equals(baseDomain.code)) {
					ToastUtil.show("密码设置成功");
					finish();
				} else {
					ToastUtil.show(baseDomain.msg);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network or HTTP failures only show a toast, which leaves the screen open so the
				// user can submit again.
				ToastUtil.show("数据获取失败，请稍候重试");
			}
		});

	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure with a single toast: phone,
	 * code, both passwords present, first password at least 6 characters, then both passwords
	 * equal. For example, "12345" twice fails the length check, while "123456" and "123457" pass
	 * that check but fail the equality check.
	 */
	private boolean judgeInputIsLegal(String autoCode, String newPassword,
			String newPasswordAgain) {
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show("请输入电话号码");
			return false;
		} else if (TextUtils.isEmpty(autoCode)) {
			ToastUtil.show("请输入验证码");
			return false;
		} else if (TextUtils.isEmpty(newPassword)
				|| TextUtils.isEmpty(newPasswordAgain)) {
			ToastUtil.show("密码不能为空");
			return false;
		} else if (newPassword.length() < 6) {
			ToastUtil.show("密码不能小于6个字符");
			return false;
		} else if (!newPassword.equals(newPasswordAgain)) {
			ToastUtil.show("两次密码输入不一致，请重新输入");
			return false;
		}
		return true;
	}

	/**
	 * An empty phone number returns before the timer starts. Otherwise the countdown starts before
	 * the request is sent, so the button stays locked even if the request then fails.
	 */
	private void sendAuthCode() {
		phoneNumber = et_phonenumber.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show("请输入电话号码");
			return;
		}
		time.start();
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobileNumber", phoneNumber);
		NetUtils.getInstance().httpPost("https://www.app-service.example/app-api/api/user/retrieve-pwd-send-auth-code", map, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String res = responseInfo.result;
				BaseDomain baseDomain = new Gson().fromJson(res, BaseDomain.class);
				if ("SUCCESS".equals(baseDomain.code)) {
					ToastUtil.show("发送验证码成功");
				} else {
					ToastUtil.show("发送验证码失败,请稍候重试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.show("数据获取失败，请稍后重试");
			}
		});
	}

	/**
	 * A non-static inner class, so its callbacks can reach btn_send_authcode and getResources of
	 * the enclosing activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * When the minute ends, restores the button's original label, clickability, background and
		 * text color.
		 */
		@Override
		public void onFinish() { // 计时完毕时触发
			btn_send_authcode.setText("获取验证码");
			btn_send_authcode.setClickable(true);
			btn_send_authcode.setBackgroundResource(R.drawable.frame_red_circle);
			btn_send_authcode.setTextColor(getResources().getColor(
					R.color.orange));
		}

		/**
		 * Each tick disables the button and shows the remaining whole seconds. For example, 45500
		 * ms left shows 45 because of integer division.
		 */
		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			btn_send_authcode.setClickable(false);
			btn_send_authcode
					.setBackgroundResource(R.drawable.frame_gray_circle);
			btn_send_authcode.setTextColor(getResources()
					.getColor(R.color.gray));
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
