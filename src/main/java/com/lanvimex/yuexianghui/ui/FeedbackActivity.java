/*
 * Shows a screen with four clickable rows and a back row. Each of the four rows opens
 * FeedBackSubmitActivity, and the back row closes this screen. onCreate inflates the layout, lets
 * initView look up the rows, and then lets registerListener make this activity their shared click
 * handler. onResume and onPause report the screen's visible periods to StatService.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_home_page;
	private RelativeLayout rl_roam_rim;
	private RelativeLayout rl_coupoon_hall;
	private RelativeLayout rl_mine;
	private RelativeLayout rl_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		registerListener();
	}

	/**
	 * Must run after initView, because it dereferences the fields that initView fills; run first,
	 * it would throw NullPointerException.
	 */
	private void registerListener() {
		rl_back.setOnClickListener(this);
		rl_home_page.setOnClickListener(this);
		rl_roam_rim.setOnClickListener(this);
		rl_coupoon_hall.setOnClickListener(this);
		rl_mine.setOnClickListener(this);
	}

	private void initView() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_home_page = (RelativeLayout) findViewById(R.id.rl_home_page);
		rl_roam_rim = (RelativeLayout) findViewById(R.id.rl_roam_rim);
		rl_coupoon_hall = (RelativeLayout) findViewById(R.id.rl_coupoon_hall);
		rl_mine = (RelativeLayout) findViewById(R.id.rl_mine);
	}

	/**
	 * Each of the four content rows builds the same explicit Intent with no extras, so the submit
	 * screen is not told which row was tapped. Ids that match no case reach the empty default and
	 * do nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.rl_home_page:
				intent = new Intent(this,FeedBackSubmitActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_roam_rim:
				intent = new Intent(this,FeedBackSubmitActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_coupoon_hall:
				intent = new Intent(this,FeedBackSubmitActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_mine:
				intent = new Intent(this,FeedBackSubmitActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_back:
				this.finish();
				break;
			default:
		}
	}

	/**
	 * StatService.onResume here and StatService.onPause below are called as a matching pair, so
	 * each foreground period of this screen is reported.
	 */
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
