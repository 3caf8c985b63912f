/*
 * Detail view of a shop that overlaps Store, but its feature flags and branchesNumber are strings,
 * fristShopPhoto is an object rather than a string, and it adds comments.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class StoreDetail {

	public String shopId;
	public String logo;
	public String name;
	public String address;
	public String description;
	public String phone;
	public String notification;
	public double score;
	public String city;
	public String baiduLatitude;
	public String baiduLongitude;
	public String expirationTime;
	public String shopChargingMethod;
	public FristShopPhoto fristShopPhoto;

	public int commentCount;;
	public String shopStatus;

	public List<CategorySubTagsStore> categorySubTags;
	
	
	/**
	 * Kept as a String here, while Store declares branchesNumber as an int.
	 */
	public String branchesNumber;
	public String shopPhotosNumber;
	public List<ShopProductsItem> shopProducts;
	
	public String distance;
	public String distanceShow;
	
	/**
	 * These four flags are strings here but booleans in Store, so values cannot be copied between
	 * the two classes without conversion.
	 */
	public String isOpenOrderFun;
	public String isOpenReserveFun;
	public String isOpenCheckOutFun;
	public String isOpenDeliveryFun;
	

	public List<Comments> comments;
	public List<CouponSells> couponSells;
}
