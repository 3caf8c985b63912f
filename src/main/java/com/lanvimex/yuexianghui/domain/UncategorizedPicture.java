/*
 * Extends BaseDomain with a data list of ShopPhotos rather than of UncategorizedPictureItem.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class UncategorizedPicture extends BaseDomain {

	public List<ShopPhotos> data;
}
