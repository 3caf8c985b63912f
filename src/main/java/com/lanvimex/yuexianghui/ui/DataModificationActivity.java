/*
 * Shows the signed-in user's profile settings and routes to the screens that change them. The
 * nickname, masked phone number and balance are bound in onResume rather than onCreate, so edits
 * made in the child screens appear when the user returns. Logging out posts the session pair to
 * the logout endpoint. Only on a SUCCESS code does it blank the saved login keys in the "config"
 * preferences, install an empty User in AppContext and close the screen.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.BalanceLookUtils;
import com.lanvimex.yuexianghui.utils.HandlePhoneNum;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataModificationActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_back;
	private RelativeLayout rl_alter_nickname;
	private RelativeLayout rl_address_manage;
	private RelativeLayout rl_bound_phone;
	private RelativeLayout rl_login_password;
	private RelativeLayout rl_pay_password;
	private TextView tv_mine_donate;
	private TextView tv_account_balance_num;
	private TextView tv_bound_phone_num;	
	private TextView btn_exit_id;//退出登录
	private AppContext appContext;
	/**
	 * Placeholder only; bindData replaces it with AppContext's current user on every resume.
	 */
	private User user = new User();
	private ImageView iv_middle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_modification);
		initView();
		// No binding happens here because onResume follows onCreate and does it there.
		registerListener();
	}
	private void bindData() {
		user = appContext.getCurrentUser();
		tv_mine_donate.setText(user.nickname);
		String phone = user.account;
		// Only a non-empty account is formatted by HandlePhoneNum; otherwise the label keeps
		// whatever text it already had.
		if (!TextUtils.isEmpty(phone)) {
			
			tv_bound_phone_num.setText(HandlePhoneNum.phoneUtils(phone));
		}
		// BalanceLookUtils fills the balance label itself, given the view and this Activity.
		BalanceLookUtils.showAccountBalance(tv_account_balance_num, this);
		tv_mine_donate.setText(user.nickname);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding on each resume picks up changes made in the nickname, phone and password
		// screens.
		bindData();
		StatService.onResume(this);
	}
	private void registerListener() {
		rl_back.setOnClickListener(this);
		rl_alter_nickname.setOnClickListener(this);
		rl_address_manage.setOnClickListener(this);	
		rl_bound_phone.setOnClickListener(this);
		rl_login_password.setOnClickListener(this);
		rl_pay_password.setOnClickListener(this);
		btn_exit_id.setOnClickListener(this);
	}

	private void initView() {
		appContext = AppContext.instance;
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_alter_nickname = (RelativeLayout) findViewById(R.id.rl_alter_nickname);
		rl_address_manage = (RelativeLayout) findViewById(R.id.rl_address_manage);
		rl_bound_phone = (RelativeLayout) findViewById(R.id.rl_bound_phone);
		rl_login_password = (RelativeLayout) findViewById(R.id.rl_login_password);
		rl_pay_password = (RelativeLayout) findViewById(R.id.rl_pay_password);
		tv_mine_donate = (TextView) findViewById(R.id.tv_mine_donate);
		tv_account_balance_num = (TextView) findViewById(R.id.tv_account_balance_num);
		tv_bound_phone_num = (TextView) findViewById(R.id.tv_bound_phone_num);
		btn_exit_id = (TextView) findViewById(R.id.btn_exit_id);
		iv_middle = (ImageView) findViewById(R.id.iv_middle);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Each row starts its own editing Activity with no extras, and the new values reach this
		// screen through the rebinding in onResume.
		case R.id.rl_alter_nickname://修改昵称
			intent = new Intent(this, AlterNickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_bound_phone://绑定手机号
			intent = new Intent(this, BindPhoneNumberActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_login_password://修改登录密码
			intent = new Intent(this, AlterLoginPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_pay_password://支付密码
			intent = new Intent(this, PayPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_address_manage://地址管理
			intent = new Intent(this, AddressManageActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_exit_id://退出
			// Local login state is cleared only after the server answers, in exitLoginResult.
			exitRequest();
			break;
		case R.id.rl_back:
			finish();
			break;
		}
	}
	
	/**
	 * 退出登录
	 */
	private void exitRequest() {
		// t and c form the same session pair that CommentActivity sends with a comment.
		String token = AppContext.instance.getCurrentUser().token;
		String c = LoginMark.getExamineTokenLegal();
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", token);
		map.put("c", c);
		NetUtils.getInstance().httpPost("https://www.shop.example/app-api/api/user/logout", map,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						exitLoginResult(res);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure leaves the saved login and AppContext user unchanged.
						ToastUtil.show("数据获取失败，请稍候重试");
					}
				});
	}
	/**
	 * 退出登录回调
	 */
	private void exitLoginResult(String res) {
		try {
			JSONObject jsonObject = new JSONObject(res);
			String code = jsonObject.getString("code");
			// getString throws JSONException when "msg" is absent, so such a body takes the catch
			// branch and reports a failed logout even if code is SUCCESS.
			jsonObject.getString("msg");
			if ("SUCCESS".equals(code)) {
				// The keys are overwritten with empty strings rather than removed, and commit
				// writes them synchronously before the in-memory user is reset.
				SharedPreferences.Editor editor = getSharedPreferences("config",
						MODE_PRIVATE).edit();
				editor.putString("username", "");
				editor.putString("nickname", "");
				editor.putString("password", "");
				editor.putString("token", "");
				editor.commit();
				User user = new User();
				// After this, getCurrentUser returns a fresh, empty User in place of the logged-in
				// one.
				AppContext.instance.setUser(user);
				finish();
			} else {
				ToastUtil.show("退出账号失败，请稍候重试");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.show("退出账号失败，请稍候重试");
		}
	}
	@Override 
	protected void onPause() {
	super.onPause();
   // 结束记录页面显示
	StatService.onPause(this);
	}

}
