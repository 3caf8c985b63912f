/*
 * Ordered holder of swipe menu items. getMenuItems returns the live list itself, so items appear
 * in the order they were added.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项左滑后显示的菜单，由SwipeMenuCreator添加菜单项
 */
public class SwipeMenu {
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
