/*
 * Wrapper that carries just one tag identifier string and nothing else.
 */
package com.lanvimex.yuexianghui.domain;

public class ShopCategoryTagId {

	public String shopCategoryTagId;

}
