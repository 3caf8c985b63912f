/*
 * A city of the area data with its districts, listed by CityEntityAdapter.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

/**
 * ChinaArea.xml中的市及其下属区
 */
public class CityEntity {
	public String cityName;
	public List<PieceArea> pieceAreas;
}
