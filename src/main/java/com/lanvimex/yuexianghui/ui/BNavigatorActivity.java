/*
 * Builds its screen in code: a centred title, then one line for each intent extra written as
 * key：value, with keys sorted by name.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 导航页面：显示导航引擎交来的配置（起点、终点、策略等），逐项一行
 */
public class BNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		TextView title = new TextView(this);
		title.setText("导航");
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		layout.addView(title);
		// 配置由导航引擎给出，原样按名称顺序显示
		Bundle configParams = getIntent().getExtras();
		List<String> keys = new ArrayList<String>();
		// With no extras the key list stays empty, the loop never reads configParams, and only the
		// title is shown.
		if (configParams != null) {
			keys.addAll(configParams.keySet());
		}
		// Sorting gives a fixed display order whatever order the Bundle returns its keys in.
		Collections.sort(keys);
		StringBuilder content = new StringBuilder();
		for (String key : keys) {
			content.append(key).append("：").append(configParams.get(key)).append('\n');
		}
		TextView tv_content = new TextView(this);
		// Trimming drops the newline left after the last entry.
		tv_content.setText(content.toString().trim());
		tv_content.setTextSize(15);
		layout.addView(tv_content);
		setContentView(layout);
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
