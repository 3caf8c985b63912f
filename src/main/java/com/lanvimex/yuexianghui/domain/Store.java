/*
 * Full shop record covering identity, contact details, location, status, feature flags and counts,
 * plus nested lists of coupons, categories and products. Every field is public and mutable, with
 * no methods, so any code holding an instance may change it.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class Store {
	public String shopId;
	public String logo;
	public String name;
	public String description;
	public String phone;
	public String notification;
	public double score;
	public String city;
	/**
	 * Coordinates are held as strings, so they must be parsed before any numeric use.
	 */
	public String baiduLatitude;
	public String baiduLongitude;
	public String expirationTime;
	public String shopChargingMethod;
	public String shopStatus;
	public String shopStatusId;
	public String shopStatusShow;
	public District district;
	public int branchesNumber;
	public String shopPhotosNumber;
	/**
	 * Four boolean feature flags; unset fields default to false.
	 */
	public boolean isOpenOrderFun;
	public boolean isOpenReserveFun;
	public boolean isOpenCheckOutFun;
	public boolean isOpenDeliveryFun;
	public int commentCount;
	public String creationTime;
	public boolean isDelete;
	public String fristShopPhoto;
	public String address;
	public BusinessArea businessArea;
	public List<CouponSell> couponSells;
	public List<ShopCategory> categorySubTags;
	
	/**
	 * Uses ShopProductsItem, the reduced product view, rather than ShopProducts.
	 */
	public List<ShopProductsItem> shopProducts ;
	
	public String distance;
	public String distanceShow;
		
}
