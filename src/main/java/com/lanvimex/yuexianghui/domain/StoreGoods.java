/*
 * Extends BaseDomain and adds a data list of StoreGoodsClassify groups.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class StoreGoods extends BaseDomain {

	public List<StoreGoodsClassify> data;
}
