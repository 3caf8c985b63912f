/*
 * Search entry screen: it shows preset keyword tags, a text box and a history list, and opens
 * SearchDetailActivity with the chosen keyword as the "keyword" extra. History lives as one
 * comma-joined string under "history" in the "search_history" preferences, newest first, capped at
 * ten entries. saveKeyword rewrites that string after each typed or history search, and getHistory
 * splits it back into data_history on every onResume. onCreate sets the preferences before the
 * adapter, and onResume reads both, so neither may be null by then.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lanvimex.yuexianghui.adapter.SearchHistoryAdapter;
import com.lanvimex.yuexianghui.view.ClearEditText;
import com.lanvimex.yuexianghui.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** 搜索输入框 */
    private ClearEditText mClearEditText;
    /** 搜索历史 */
    private ListView mListView;
    /** 搜索标签容器 */
    private FlowLayout mFlowLayout;
    /**
     * Tag chips open results directly; their click handler never calls saveKeyword, so tag
     * searches stay out of the history.
     */
    private static final String[] tags = {"美食", "餐厅", "电影", "火锅", "KTV",
            "服饰", "休闲娱乐",};
    private SharedPreferences sp;
    /**
     * The same list instance is handed to SearchHistoryAdapter, so it is refilled in place and
     * never reassigned.
     */
    private List<String> data_history = new ArrayList<String>();
    private SearchHistoryAdapter mAdapter;
    private LinearLayout layout_search_history;
    private Button btn_search;
    private RelativeLayout include_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initData();
        initView();
        initListener();
    }

    private void initListener() {
        btn_search.setOnClickListener(this);
        include_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);

        getHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * 获取搜索历史
     */
    private void getHistory() {
        // An empty or missing value means no history; the list and the panel visibility are then
        // left as they are.
        String history = sp.getString("history", "");
        if (TextUtils.isEmpty(history)) {

        } else {
            // Split order is display order, for example "火锅,美食" gives 火锅 first, then 美食.
            String[] history_all = history.split(",");
            data_history.clear();
            for (int i = 0; i < history_all.length; i++) {
                data_history.add(history_all[i]);
            }
            // The adapter shares data_history, so it only needs a notify to redraw.
            mAdapter.notifyDataSetChanged();
            layout_search_history.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        sp = getSharedPreferences("search_history", MODE_PRIVATE);
    }


    private void initView() {
        mFlowLayout = (FlowLayout) findViewById(R.id.id_flowlayout);
        mClearEditText = (ClearEditText) findViewById(R.id.et_searchbar);
        btn_search = (Button) findViewById(R.id.btn_search);
        layout_search_history = (LinearLayout) findViewById(R.id.layout_search_history);
        include_back = (RelativeLayout) findViewById(R.id.include_back);

        mAdapter = new SearchHistoryAdapter(this, data_history);
        mListView = (ListView) findViewById(R.id.lv_history);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        initFlowLayout();
        // Must run after mListView is assigned because it attaches the footer to it.
        initFootView();

    }

    /**
     * 加入FlowLayout
     */
    private void initFlowLayout() {

        LayoutInflater mInflater = LayoutInflater.from(this);

        for (int i = 0; i < tags.length; i++) {
            final TextView tv = (TextView) mInflater.inflate(
                    R.layout.item_search_flowlayouttv, mFlowLayout, false);
            tv.setText(tags[i]);
            tv.setTextColor(getResources().getColor(R.color.main_color));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the chip's own text, so a chip always searches for its label.
                    String keyword = tv.getText().toString();

                    if (!TextUtils.isEmpty(keyword)) {
                        Intent intent = new Intent(SearchActivity.this,
                                SearchDetailActivity.class);
                        intent.putExtra("keyword", keyword);
                        startActivity(intent);
                    }
                }
            });
            mFlowLayout.addView(tv);
        }
    }

    /**
     * 底部viewInit:清除搜索历史
     */
    private void initFootView() {
        View view = View.inflate(this, R.layout.footview_clean_history, null);

        RelativeLayout btn_clear_history = (RelativeLayout) view.findViewById(R.id.btn_clear_history);
        btn_clear_history.setOnClickListener(this);


        // Not selectable, so a tap beside the button never reaches onItemClick.
        mListView.addFooterView(view, null, false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.include_back:
                finish();
                break;
            case R.id.btn_search:
                search();
                break;

            case R.id.btn_clear_history:
                clearHistory();
                break;

            default:
                break;
        }

    }

    /**
     * 搜索
     */
    private void search() {
        String keyword = mClearEditText.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            Intent intent = new Intent(this, SearchDetailActivity.class);
            intent.putExtra("keyword", keyword);
            startActivity(intent);
            // The keyword is saved after the next screen is started; getHistory picks the new
            // order up on the next onResume.
            saveKeyword(keyword);
        } else {
            // Empty input only shows a toast and saves nothing.
            Toast.makeText(getApplicationContext(), "请输入", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存搜索关键字
     */
    private void saveKeyword(String keyword) {

        SharedPreferences.Editor editor = sp.edit();
        String history = sp.getString("history", "");
        String[] history_all = history.split(",");
        // With nothing stored, the keyword becomes the whole string and no comma is written.
        if ("".equals(history)) {
            history = keyword;
            editor.putString("history", history);
            editor.commit();
            return;
        }

        // A keyword already present is moved to the front. The inner loop runs one step past the
        // array, and index j reads entry j-1. For example, stored "a,b,c" and keyword "b" give j=0
        // "b", j=1 "b,a", j=2 skipped, j=3 "b,a,c".
        for (int i = 0; i < history_all.length; i++) {
            if (keyword.equals(history_all[i])) {
                // 已存在的关键字移到最前面
                for (int j = 0; j <= history_all.length; j++) {
                    if (j == 0) {
                        history = keyword;
                        continue;
                    }
                    if (!keyword.equals(history_all[j - 1])) {
                        history = history + "," + history_all[j - 1];
                    }
                }
                editor.putString("history", history);
                editor.commit();
                return;
            }
        }

        switch (history_all.length) {
            // A full list of ten drops its oldest (last) entry. The loop copies entries 0..8
            // behind the new keyword, so "k0,…,k9" plus x becomes "x,k0,…,k8".
            case 10:
                for (int j = 0; j < history_all.length; j++) {
                    if (j == 0) {
                        history = keyword;
                        continue;
                    }
                    history = history + "," + history_all[j - 1];
                }
                editor.putString("history", history);
                editor.commit();
                return;

            default:// 直接添加进去
                // Below ten entries the keyword is just prepended, so "a,b" plus c gives "c,a,b".
                history = keyword + "," + history;
                editor.putString("history", history);
                editor.commit();
                break;
        }
    }


    /**
     * 清除搜索历史
     */
    private void clearHistory() {
        String history = sp.getString("history", "");
        // The toast only appears when something was stored, but the panel is hidden either way.
        if (!TextUtils.isEmpty(history)) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("history", "");
            edit.commit();
            Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_SHORT).show();
        }
        layout_search_history.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 进入搜索界面
        Intent intent = new Intent(this, SearchDetailActivity.class);
        // position indexes data_history directly; the non-selectable footer never arrives here.
        // Re-saving moves the tapped entry to the front.
        intent.putExtra("keyword", data_history.get(position));
        startActivity(intent);
        // 保存搜索关键字
        saveKeyword(data_history.get(position));
    }

}
