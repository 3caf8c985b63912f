package com.lanvimex.yuexianghui.domain;

public class CategorySubTags {
	public String shopCategorySubTagId;
	public String name;
	/**
	 * Set on the client only: the main category's name, shown for the added "全部" row.
	 */
	public String fatherName;
}
