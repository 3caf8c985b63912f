/*
 * Splits the password reset into three panels shown one at a time: enter the phone number and
 * request a code, enter the code, then set a new password. The click handler and the network
 * callbacks switch panel visibility and recolor the three step labels. phoneNumber and authCode
 * are captured on the earlier steps and reused by findLoginPassword. sendCount lets only the first
 * successful code request move on from the phone panel, while later requests from the resend
 * button keep the current panel. TimeCount drives a countdown on the resend button only.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
public class ForgetLoginPasswordActivity_new extends Activity implements View.OnClickListener {

	private RelativeLayout rl_back;
	private EditText et_phonenumber;

	private TextView btn_send_authcode;	//发送验证码

	private TextView tv_step1;
	private TextView tv_step2;
	private TextView tv_step3;


	private LinearLayout llyout_send_authcode;	//输入电话号码, 获取验证码
	private LinearLayout llyout_input_authcode;	// 输入验证码
	private TextView tv_submit_authcode; 	//提交验证码
	private TextView btn_reSendAuthCode;	// 重新发送验证码

	private EditText et_auth_code;
	private EditText et_input_new_password;
	private EditText et_input_new_password_again;
	private LinearLayout llyout_reset;		// 重置密码
	private TextView tv_reset_password;		// 提交重置的密码
	private TimeCount time;
	/**
	 * Set only when the first send button is clicked. The resend button reuses this value without
	 * reading the phone field again.
	 */
	private String phoneNumber = "";
	/**
	 * Filled when the code panel is submitted. Unlike the other inputs, it is stored untrimmed.
	 */
	private String authCode = "";
	/**
	 * Starts at 1 and grows only on successful send replies. The value 1 marks the first success,
	 * which is the one that switches panels.
	 */
	private int sendCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_login_password_new);
		initView();
		registerListener();
	}

	private void registerListener() {
		btn_send_authcode.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		tv_submit_authcode.setOnClickListener(this);
		btn_reSendAuthCode.setOnClickListener(this);
		tv_reset_password.setOnClickListener(this);
	}

	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_input_new_password = (EditText) findViewById(R.id.et_input_new_password);
		et_input_new_password_again = (EditText) findViewById(R.id.et_input_new_password_again);
		btn_send_authcode = (TextView) findViewById(R.id.btn_send_authcode);
		tv_step1 = (TextView) findViewById(R.id.tv_step1);
		tv_step2 = (TextView) findViewById(R.id.tv_step2);
		tv_step3 = (TextView) findViewById(R.id.tv_step3);
		tv_submit_authcode = (TextView) findViewById(R.id.tv_submit_authcode);
		tv_reset_password = (TextView) findViewById(R.id.tv_reset_password);
		btn_reSendAuthCode = (TextView) findViewById(R.id.btn_reSendAuthCode);
		llyout_send_authcode = (LinearLayout) findViewById(R.id.llyout_send_authcode);
		llyout_input_authcode = (LinearLayout) findViewById(R.id.llyout_input_authcode);
		llyout_reset = (LinearLayout) findViewById(R.id.llyout_reset);
		// One minute in total with one-second ticks, shared by every send and resend.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send_authcode:
				//点击获取验证码发送验证码
				phoneNumber = et_phonenumber.getText().toString().trim();
				sendAuthCode();
				break;
			case R.id.btn_reSendAuthCode:
				sendAuthCode();
				break;
			// Checks only that the code is not empty and sends no request. The code reaches the
			// server later, with the reset request.
			case R.id.tv_submit_authcode:
				authCode = et_auth_code.getText().toString();
				if (TextUtils.isEmpty(authCode)) {
					ToastUtil.show("请输入验证码");
					return;
				}
				llyout_input_authcode.setVisibility(View.GONE);
				llyout_reset.setVisibility(View.VISIBLE);
				// Recolors the labels so step 3 takes main_color, the color step 2 was given when
				// it became active.
				tv_step2.setTextColor(getResources().getColor(R.color.details));
				tv_step3.setTextColor(getResources().getColor(R.color.main_color));
				break;
			case R.id.tv_reset_password:
				findLoginPassword();
				break;
			case R.id.rl_back:
				this.finish();
				break;
			default:
		}
	}

	/**
	 * Uses the saved phoneNumber and authCode instead of reading those fields again, so the
	 * earlier steps must have set them. If validation fails, no request is made.
	 */
	private void findLoginPassword() {
		String newPassword = et_input_new_password.getText().toString().trim();
		String newPasswordAgain = et_input_new_password_again.getText().toString().trim();
		boolean isLegal = judgeInputIsLegal(authCode, newPassword, newPasswordAgain);
		if (isLegal) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobileNumber", phoneNumber);
			map.put("authCode", authCode);
			map.put("password", CommonUtils.md5(newPassword));
			map.put("repassword", CommonUtils.md5(newPasswordAgain));
			// 提交设置
			NetUtils.getInstance().httpPost("https://www.app-service.example/app-api/api/user/retrieve-password", map, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String res = responseInfo.result;
					BaseDomain baseDomain = new Gson().fromJson(res, BaseDomain.class);
					if ("SUCCESS".equals(baseDomain.code)) {
						ToastUtil.show("密码设置成功");
						finish();
					} else {
						// On rejection, the reset panel is hidden and the code panel is shown
						// again so a new code can be entered. The step label colors are not
						// changed back.
						ToastUtil.show(baseDomain.msg);
						// 设置失败，回到上一步操作
						llyout_input_authcode.setVisibility(View.VISIBLE);
						llyout_reset.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure keeps the reset panel visible, so the same passwords can
					// be submitted again.
					ToastUtil.show("数据获取失败，请稍候重试");
				}
			});

		}
	}

	/**
	 * Stops at the first failing check with a single toast, in this order: phone, code, both
	 * passwords present, first password at least 6 characters, then equality. isLegal stays false
	 * on every failing branch and becomes true only in the final else.
	 */
	private boolean judgeInputIsLegal(String autoCode, String newPassword, String newPasswordAgain) {
		boolean isLegal = false;
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show("请输入电话号码");
			return false;
		} else if (TextUtils.isEmpty(autoCode)) {
			ToastUtil.show("请输入验证码");
			return false;
		} else if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordAgain)) {
			ToastUtil.show("密码不能为空");
			return isLegal;
		} else if (newPassword.length() < 6) {
			ToastUtil.show("密码不能小于6个字符");
			return isLegal;
		} else if (!newPassword.equals(newPasswordAgain)) {
			ToastUtil.show("两次密码输入不一致，请重新输入");
			return isLegal;
		} else {
			isLegal = true;
		}
		return isLegal;
	}

	/**
	 * 发送该短信验证码至注册电话
	 */
	private void sendAuthCode() {
		// This check also guards the resend path, because only the first send button sets
		// phoneNumber.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show("请输入电话号码");
			return;
		}
		// The timer starts before the reply arrives, so the resend button counts down even when
		// the request fails.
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
					// While sendCount is 1, a success hides the phone panel and shows the code
					// panel. Once it is 2 or more, successful resends only show the toast.
					if (1 == sendCount) {
						/*
						 * 第一次发送成功
						 */
						llyout_send_authcode.setVisibility(View.GONE);
						llyout_input_authcode.setVisibility(View.VISIBLE);
						tv_step1.setTextColor(getResources().getColor(R.color.details));
						tv_step2.setTextColor(getResources().getColor(R.color.main_color));
					}
					// Increments only after a SUCCESS reply, so a failed first attempt leaves
					// sendCount at 1 and a later success still moves to the code panel.
					sendCount++;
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
	 * Its callbacks change only btn_reSendAuthCode, so the countdown does not disable the first
	 * send button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			btn_reSendAuthCode.setText("重新获取验证码");
			btn_reSendAuthCode.setClickable(true);
			btn_reSendAuthCode.setBackgroundResource(R.drawable.frame_red_circle);
			btn_reSendAuthCode.setTextColor(getResources().getColor(R.color.orange));
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// For example, 12999 ms left shows 12 after integer division, and the button stays
			// unclickable until onFinish.
			btn_reSendAuthCode.setClickable(false);
			btn_reSendAuthCode.setBackgroundResource(R.drawable.frame_gray_circle);
			btn_reSendAuthCode.setTextColor(getResources().getColor(R.color.gray));
			btn_reSendAuthCode.setText("重新获取验证码(" + millisUntilFinished / 1000 + ")");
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
