/*
 * Mirrors the progress of DownloadService. Initial values come from the launching Intent, and
 * later values arrive as broadcasts on the update action, registered in onCreate and unregistered
 * in onDestroy. Both paths read the progress, length and count extras, treat -1 as absent, and
 * show a percentage plus downloaded/total megabytes. A broadcast with state true, the stop button,
 * both back controls and the Back key all return to MainActivity with the fromdownload flag and
 * finish. Only the stop button also sends start=false to the service.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lanvimex.yuexianghui.service.DownloadService;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DownloadActivity extends Activity implements View.OnClickListener {
	private ProgressBar progressbar;
	private TextView tv_content;
	private TextView tv_percent;
	private UpdateBroadcast updateBroadcast;
	private RelativeLayout rl_back;
	private TextView tv_length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		initView();
		init();
		initBroadcast();
	}

	private void initBroadcast() {
		// The receiver is kept in a field so that onDestroy unregisters the same instance.
		IntentFilter filter = new IntentFilter("com.zenvinor.yuexh.update");
		updateBroadcast = new UpdateBroadcast();
		registerReceiver(updateBroadcast, filter);

	}

	private void init() {
		Intent intent = getIntent();
		if (intent != null) {
			String content = intent.getStringExtra("content");
			if (!TextUtils.isEmpty(content)) {
				tv_content.setText(content);
			}
			// -1 is the default for a missing extra, so an Intent without progress leaves the bar
			// at its layout value.
			int progress = intent.getIntExtra("progress", -1);
			if (progress != -1) {
				progressbar.setProgress(progress);
				tv_percent.setText(String.valueOf(progress) + "%");
			}
			int length = intent.getIntExtra("length", -1);
			int count = intent.getIntExtra("count", -1);
			if(length != -1  && count != -1){
				// Bytes become megabytes by dividing by 1024 twice; for example, count 1572864 and
				// length 5242880 give 1.5 and 5.0.
				double totalmb = length/1024.0/1024.0; 
				double loadmb = count/1024.0/1024.0;
				// The two parts use different formats: the downloaded amount uses the locale
				// number format with up to two decimals, while the total uses "#.00", which always
				// prints two. In an English locale the example above shows "1.5MB/5.00MB".
				DecimalFormat df =   new  DecimalFormat("#.00");
				NumberFormat nf = NumberFormat.getNumberInstance(); 
				nf.setMaximumFractionDigits(2); 
				tv_length.setText(nf.format(loadmb) + "MB/" + df.format(totalmb) + "MB");
			}
		}

	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		Button btn_stop = (Button) findViewById(R.id.btn_stop);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_content = (TextView) findViewById(R.id.tv_content);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		tv_percent = (TextView) findViewById(R.id.tv_percent);
		tv_length = (TextView) findViewById(R.id.tv_length);
		rl_back.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls see the new extras, but init is not re-run, so the screen changes
		// only when a broadcast arrives.
		setIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_stop:
			Intent intent_stop = new Intent(this, DownloadService.class);
			// The cancel request reaches DownloadService through startService with start=false,
			// not through stopService.
			intent_stop.putExtra("start", false);
			startService(intent_stop);
			Toast.makeText(getApplicationContext(), "已取消下载", Toast.LENGTH_LONG)
					.show();
			Intent intent_main = new Intent(DownloadActivity.this,
					MainActivity.class);
			intent_main.putExtra("fromdownload", true);
			startActivity(intent_main);
			finish();
			break;
		// Both back controls share this branch, which returns to MainActivity without sending any
		// stop request.
		case R.id.btn_back:
		case R.id.rl_back:
			Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
			intent.putExtra("fromdownload", true);
			startActivity(intent);
			finish();
			break;
		}
	}

	private class UpdateBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", -1);
			int length = intent.getIntExtra("length", -1);
			int count = intent.getIntExtra("count", -1);
			if (progress != -1) {
				progressbar.setProgress(progress);
				tv_percent.setText(String.valueOf(progress) + "%");
			}
			if(length != -1  && count != -1){
				double totalmb = length/1024.0/1024.0; 
				double loadmb = count/1024.0/1024.0;
				DecimalFormat df =   new  DecimalFormat("#.00");
				NumberFormat nf = NumberFormat.getNumberInstance(); 
				nf.setMaximumFractionDigits(2); 
				tv_length.setText(nf.format(loadmb) + "MB/" + df.format(totalmb) + "MB");
			}
			// A missing state extra defaults to false; true closes the screen with the left/right
			// slide transition.
			boolean state = intent.getBooleanExtra("state", false);
			if (state) {
				Intent intent_main = new Intent(DownloadActivity.this,
						MainActivity.class);
				intent_main.putExtra("fromdownload", true);
				startActivity(intent_main);
				finish();
				overridePendingTransition(R.anim.activity_in_from_left,
						R.anim.activity_out_to_right);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on ACTION_DOWN and consumed, so the default finish, which would skip the
		// MainActivity launch, never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
			intent.putExtra("fromdownload", true);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initBroadcast so that no broadcast reaches views of a
		// destroyed Activity.
		unregisterReceiver(updateBroadcast);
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
