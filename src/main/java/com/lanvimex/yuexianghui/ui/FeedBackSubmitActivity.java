/*
 * Sends feedback text and a contact field to the feedback endpoint, then closes the screen on
 * SUCCESS. The content must be non-empty after trimming, while the contact may be empty and is
 * still sent. The session fields are added only when the current user has a token, so signed-out
 * users can submit too.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.BaseDomain;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交意见反馈
 */
public class FeedBackSubmitActivity extends Activity implements View.OnClickListener {

	private EditText et_edit_feedback_content;
	private EditText et_contact_way;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back_submit);
		et_edit_feedback_content = (EditText) findViewById(R.id.et_edit_feedback_content);
		et_contact_way = (EditText) findViewById(R.id.et_contact_way);
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit:
				submit();
				break;
			case R.id.rl_back:
				finish();
				break;
		}
	}

	private void submit() {
		String content = et_edit_feedback_content.getText().toString().trim();
		// Content made only of spaces counts as empty after the trim and is refused before any
		// request.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show("请输入反馈内容");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		// Contact is always included, as an empty string when left blank.
		map.put("contact", et_contact_way.getText().toString().trim());
		// 登录用户附带t、c，未登录也可提交
		String token = AppContext.instance.getCurrentUser().token;
		// The c value is added only together with the token.
		if (!TextUtils.isEmpty(token)) {
			map.put("t", token);
			map.put("c", LoginMark.getExamineTokenLegal());
		}
		NetUtils.getInstance().httpPost("https://www.app.example/app-api/api/feedback/submit", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				BaseDomain result = new Gson().fromJson(responseInfo.result, BaseDomain.class);
				// Any other code keeps the screen open with the server's msg, so the user can edit
				// and submit again.
				if ("SUCCESS".equals(result.code)) {
					ToastUtil.show("提交成功，感谢您的反馈");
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
