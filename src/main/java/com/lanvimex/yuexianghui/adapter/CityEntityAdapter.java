/*
 * City list of the region picker: each row shows the CityEntity's cityName through the shared
 * AreaAdapter row layout.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;

import com.lanvimex.yuexianghui.domain.CityEntity;

import java.util.List;

/**
 * 选择地区：市列表
 */
public class CityEntityAdapter extends AreaAdapter<CityEntity> {

	public CityEntityAdapter(Context context, List<CityEntity> list) {
		super(context, list);
	}

	@Override
	String getName(CityEntity item) {
		return item.cityName;
	}
}
