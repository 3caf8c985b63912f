/*
 * Settings of one swipe menu entry, kept by plain setters and read back by getters. Only
 * setBackground does work: it resolves the resource id through the context given to the
 * constructor at the moment it is called. Unset int fields stay 0 and the title stays null.
 */
package com.lanvimex.yuexianghui.domain;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单中的一项：背景、宽度(px)、标题、标题颜色、标题字号(sp)
 */
public class SwipeMenuItem {
	private Context mContext;
	private Drawable background;
	private int width;
	private String title;
	private int titleColor;
	private int titleSize;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/** 背景取自资源id，颜色资源与图片资源均可 */
	public void setBackground(int resId) {
		background = mContext.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}
}
