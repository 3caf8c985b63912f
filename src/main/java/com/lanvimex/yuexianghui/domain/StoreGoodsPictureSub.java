/*
 * Photo group with tag ID, name, an int sortIndex and the owning shop ID, holding a list of
 * ShopPhotos.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class StoreGoodsPictureSub {
	
	public String shopPhotoTagId;
	public String name;
	public int sortIndex;
	public String shopId;
	public List<ShopPhotos> shopPhotos;
	

}
