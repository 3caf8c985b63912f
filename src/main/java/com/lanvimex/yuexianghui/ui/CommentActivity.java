/*
 * Collects a star rating and a text comment for a shop and posts them. onCreate reads the shop id
 * from the Intent and fills the annotated view fields with ViewUtils.inject before any listener is
 * attached. Submitting checks that text was entered, then sends the shop id, the session pair, the
 * content and the rounded-up score. The callback parses the result code and either closes the
 * screen or opens quick login.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.CommentResult;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.Logger;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论界面
 * 
 */
public class CommentActivity extends Activity implements
		RatingBar.OnRatingBarChangeListener, View.OnClickListener {

	@ViewInject(R.id.rb_score)
	private RatingBar rb_score;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;// 提交评论按钮
	@ViewInject(R.id.include_back)
	private RelativeLayout include_back;
	private String shopId;
	private float score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		shopId = getIntent().getStringExtra("shopId");
		ViewUtils.inject(this);
		initListener();
		

	}


	private void initListener() {
		rb_score.setOnRatingBarChangeListener(this);
		tv_submit.setOnClickListener(this);
		include_back.setOnClickListener(this);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		score = ratingBar.getRating();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// Empty text shows a prompt and breaks out of the switch, so nothing is sent.
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				ToastUtil.show("请输入评价内容");
				break;
			}
			String url = "https://www.shop.example/app-api/api/shop/user-comment/publish";
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("shopId", shopId);
			// t and c are the same token/check-value pair that the logout request in
			// DataModificationActivity sends.
			parameters.put("t", AppContext.instance.getCurrentUser().token);
			parameters.put("c", LoginMark.getExamineTokenLegal());
			parameters.put("content", et_content.getText().toString());
			// Math.ceil rounds half stars up before the int cast, so a 3.5 rating is sent as 4.
			parameters.put("totalScore", String.valueOf((int) Math.ceil(rb_score.getRating())));
			NetUtils.getInstance().httpPost(url, parameters ,
					new CommentStoreRequestCallBack());
			break;
		case R.id.include_back:
			finish();
			break;
		}

	}

	/**
	 * 评论提交回调
	 * 
	 */
	class CommentStoreRequestCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil.show("数据获取失败，请稍后重试");
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Logger.i(responseInfo.result);
			Gson gson = new Gson();
			CommentResult commentResult;
			// A body that is not valid JSON for CommentResult is handled as a failure by calling
			// onFailure with null arguments, which only shows the retry toast.
			try {
				commentResult = gson.fromJson(responseInfo.result, CommentResult.class);
			} catch (JsonSyntaxException e) {
				onFailure(null, null);
				return;
			}
			// SUCCESS shows a toast and closes the screen. INVALID_SESSION opens
			// QuickLoginActivity and leaves this screen open. Any other code has no visible
			// effect.
			if(commentResult.code.equals("SUCCESS")){
				ToastUtil.show("评价成功");
				finish();
			}else if ("INVALID_SESSION".equals(commentResult.code)) {
				Intent intent = new Intent(CommentActivity.this, QuickLoginActivity.class);
				startActivity(intent);
			}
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
   // 结束记录页面显示
	StatService.onPause(this);
	}
}
