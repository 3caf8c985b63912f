package com.lanvimex.yuexianghui.domain;

/**
 * The first photo of a store, shown on the photo tile of its detail.
 */
public class FristShopPhoto {

	public String photoImage;
}
