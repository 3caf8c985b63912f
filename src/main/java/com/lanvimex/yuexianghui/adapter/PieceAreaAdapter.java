/*
 * District list of the region picker: each row shows the PieceArea's areaName through the shared
 * AreaAdapter row layout.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;

import com.lanvimex.yuexianghui.domain.PieceArea;

import java.util.List;

/**
 * 选择地区：区列表
 */
public class PieceAreaAdapter extends AreaAdapter<PieceArea> {

	public PieceAreaAdapter(Context context, List<PieceArea> list) {
		super(context, list);
	}

	@Override
	String getName(PieceArea item) {
		return item.areaName;
	}
}
