/*
 * Extends BaseDomain and adds a data list of StoreGoodsPictureSub photo groups.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class StoreGoodsPicture extends BaseDomain {

	public List<StoreGoodsPictureSub> data;

}
