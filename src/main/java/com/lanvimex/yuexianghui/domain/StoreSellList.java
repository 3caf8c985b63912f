/*
 * Extends BaseDomain and adds a data list of Store records.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class StoreSellList extends BaseDomain {

	public List<Store> data;
	
}
