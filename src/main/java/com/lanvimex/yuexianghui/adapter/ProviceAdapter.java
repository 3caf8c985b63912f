/*
 * Province list of the region picker: each row shows the Provice's provinceName through the shared
 * AreaAdapter row layout.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;

import com.lanvimex.yuexianghui.domain.Provice;

import java.util.List;

/**
 * 选择地区：省列表
 */
public class ProviceAdapter extends AreaAdapter<Provice> {

	public ProviceAdapter(Context context, List<Provice> list) {
		super(context, list);
	}

	@Override
	String getName(Provice item) {
		return item.provinceName;
	}
}
