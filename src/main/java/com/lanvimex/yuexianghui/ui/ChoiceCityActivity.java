/*
 * Three-level region picker on one ListView. It starts with the provinces from ParseCountXML, and
 * each tap swaps the adapter to the next level (province, then city, then area) while adding the
 * chosen name to choiceCity, which tv_city shows. choiceCount tracks the level, and the third tap
 * returns the joined string as extra "result" with result code 1 and finishes. A tapped entry
 * whose child list is null is ignored, and the current level stays shown.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lanvimex.yuexianghui.adapter.CityEntityAdapter;
import com.lanvimex.yuexianghui.adapter.PieceAreaAdapter;
import com.lanvimex.yuexianghui.adapter.ProviceAdapter;
import com.lanvimex.yuexianghui.domain.CityEntity;
import com.lanvimex.yuexianghui.domain.PieceArea;
import com.lanvimex.yuexianghui.domain.Provice;
import com.lanvimex.yuexianghui.utils.ParseCountXML;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 选择城市页面
 */
public class ChoiceCityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout rl_backLayout;
    private TextView tv_city;
    private ListView lv_show_city;
    /**
     * Each level's list is kept so the next tap's position indexes into the list currently shown.
     */
    private List<Provice> provices = new ArrayList<>();
    private List<CityEntity> cityEntities = new ArrayList<>();
    private List<PieceArea> pieceAreas = new ArrayList<>();
    private String choiceCity = "";
    /**
     * 1 while provinces are listed, 2 for cities, 3 for areas; any larger value matches no branch
     * in onItemClick.
     */
    private int choiceCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_city);
        init();
        registerListener();
    }

    private void registerListener() {
        rl_backLayout.setOnClickListener(this);
        lv_show_city.setOnItemClickListener(this);
    }

    private void init() {
        rl_backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        tv_city = (TextView) findViewById(R.id.tv_city);
        lv_show_city = (ListView) findViewById(R.id.lv_show_city);
        provices = ParseCountXML.parseProvince(ChoiceCityActivity.this);
        ProviceAdapter adapter = new ProviceAdapter(ChoiceCityActivity.this, provices);
        lv_show_city.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                ChoiceCityActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (choiceCount == 1) {
            // position indexes provices because the province adapter is the one shown at level 1.
            cityEntities = provices.get(position).cityEntitys;
            if (cityEntities == null)
                return;
            CityEntityAdapter adapter = new CityEntityAdapter(ChoiceCityActivity.this, cityEntities);
            lv_show_city.setAdapter(adapter);
            tv_city.setVisibility(View.VISIBLE);
            choiceCity = provices.get(position).provinceName;
            tv_city.setText(choiceCity);
            choiceCount += 1;
        } else if (choiceCount == 2) {
            pieceAreas = cityEntities.get(position).pieceAreas;
            if (pieceAreas == null)
                return;
            PieceAreaAdapter adapter = new PieceAreaAdapter(ChoiceCityActivity.this, pieceAreas);
            lv_show_city.setAdapter(adapter);
            String city = cityEntities.get(position).cityName;
            // A city named "辖区" or "乡" adds nothing, so with province A and such a city the text
            // stays "A" until the area name is added.
            if ("辖区".equals(city) || "乡".equals(city)) {
                city = "";
            }
            // Names are joined without a separator: province A, city B and area C give "ABC".
            choiceCity = choiceCity + city;
            tv_city.setText(choiceCity);
            choiceCount += 1;

        } else if (choiceCount == 3) {
            choiceCity = choiceCity + pieceAreas.get(position).areaName;
            tv_city.setText(choiceCity);

            // Advanced past 3 so any tap that arrives before the activity finishes matches no
            // branch.
            choiceCount += 1;
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", choiceCity);
            // Result code 1 is used rather than RESULT_OK (-1), so the caller must test for 1 to
            // read "result".
            setResult(1, resultIntent);
            ChoiceCityActivity.this.finish();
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
