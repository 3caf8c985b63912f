/*
 * Tag record whose categorySubTags is a single string, while SpinnerClassifyItem keeps a typed
 * list under that name.
 */
package com.lanvimex.yuexianghui.domain;

public class ShopCategoryTag {

	public String sortIndex;
	public String shopCategoryTagId;
	public String name;
	public String categorySubTags;

}
