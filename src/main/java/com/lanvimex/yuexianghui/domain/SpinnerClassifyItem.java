/*
 * Category tag entry whose categorySubTags is a typed list of CategorySubTags objects.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class SpinnerClassifyItem {

	public String shopCategoryTagId;
	public String name;
	public String sortIndex;
	public List<CategorySubTags> categorySubTags;
}
