/*
 * Extends BaseDomain and carries a single StoreDetail object in data.
 */
package com.lanvimex.yuexianghui.domain;

public  class StoreDetailGson extends BaseDomain {
	
	public StoreDetail data;
	

}
