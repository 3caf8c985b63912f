/*
 * Serializable photo record, so it can go where Serializable is required; its three fields are all
 * strings.
 */
package com.lanvimex.yuexianghui.domain;

import java.io.Serializable;

public class ShopPhotos implements Serializable{
	
	public String shopPhotoId;
	public String photoName;
	public String photoImage;
	
}
