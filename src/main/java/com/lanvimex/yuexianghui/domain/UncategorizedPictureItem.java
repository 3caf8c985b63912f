/*
 * Photo record like ShopPhotos but with a description and shop ID, and it is not Serializable.
 */
package com.lanvimex.yuexianghui.domain;

public class UncategorizedPictureItem {
	
	public String shopPhotoId;
	public String photoName;
	public String photoImage;
	public String description;
	public String shopId;
	
}
