/*
 * Shows every comment for one shop. onCreate reads shopId from the intent, binds the views,
 * attaches an adapter built over commentsList and starts requestData at once. On a SUCCESS answer
 * the list is replaced in place and the adapter notified, with tv_no_data shown when nothing came
 * back; any other code is shown as a toast with its message. On a network failure the progress bar
 * hides and rl_result appears, and tapping rl_result shows the progress bar again and repeats the
 * same request.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.adapter.MoreCommentAdapter;
import com.lanvimex.yuexianghui.domain.CommentResult;
import com.lanvimex.yuexianghui.domain.Comments;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店的全部评价
 */
public class MoreCommentListActivity extends Activity implements View.OnClickListener {

	private RelativeLayout include_back;
	private RelativeLayout layout_loading;
	private RelativeLayout rl_progressBar;
	private RelativeLayout rl_result;
	private ListView lv_comment;
	private TextView tv_no_data;
	/**
	 * Read from the "shopId" extra and sent as the only request parameter, so it is null when the
	 * extra is absent.
	 */
	private String shopId;
	// The adapter holds this list, so answers are added to it in place.
	private List<Comments> commentsList = new ArrayList<Comments>();
	private MoreCommentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_comment);
		shopId = getIntent().getStringExtra("shopId");
		include_back = (RelativeLayout) findViewById(R.id.include_back);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		rl_progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);
		rl_result = (RelativeLayout) findViewById(R.id.rl_result);
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		adapter = new MoreCommentAdapter(this, commentsList);
		lv_comment.setAdapter(adapter);
		include_back.setOnClickListener(this);
		rl_result.setOnClickListener(this);
		// layout_loading stays visible until a response arrives; a failure leaves it up and shows
		// the retry view instead.
		requestData();
	}

	// 获取门店全部评论
	private void requestData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopId", shopId);
		NetUtils.getInstance().httpPost("http://www.shop.example/app-api/api/shop/user-comment/list", map,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						rl_progressBar.setVisibility(View.GONE);
						rl_result.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Hidden on every successful HTTP response, including ones whose code is
						// not SUCCESS.
						layout_loading.setVisibility(View.GONE);
						CommentResult commentResult = new Gson().fromJson(responseInfo.result, CommentResult.class);
						if ("SUCCESS".equals(commentResult.code)) {
							// The list is cleared first so a retry replaces the earlier comments
							// instead of appending duplicates.
							commentsList.clear();
							// A null data field is treated as an empty result, so the list ends up
							// empty and the no-data text shows.
							if (commentResult.data != null) {
								commentsList.addAll(commentResult.data);
							}
							adapter.notifyDataSetChanged();
							// For example, a SUCCESS answer with zero comments leaves the list
							// empty, so tv_no_data becomes visible; one or more comments hide it.
							tv_no_data.setVisibility(commentsList.isEmpty() ? View.VISIBLE : View.GONE);
						} else {
							// The list and the no-data text are left as they were.
							ToastUtil.show(commentResult.msg);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_back:
			finish();
			break;
		case R.id.rl_result:
			// 重新加载
			rl_progressBar.setVisibility(View.VISIBLE);
			rl_result.setVisibility(View.GONE);
			requestData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so the statistics service sees when this screen is
		// shown and hidden.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
