/*
 * Mutable record of one favorited listing: an int id plus name, price, sale type, icon path, type,
 * address, phone, coordinates, several text fields, hot flag and order, area, timestamps, status,
 * a favorite id and a user id. Every setter stores its argument and every getter returns the
 * field, with no parsing or checks. It is not Serializable, unlike FavoriteModel.
 */
package com.fl.model;

public class MyFavorite {
	/**
	 * Field spellings mix cases: H_Name and H_Price are read and written through
	 * getH_NAME/setH_NAME and getH_PRICE/setH_PRICE, so tools matching accessors to field names
	 * see different names.
	 */
	private String H_Name;
	/**
	 * The only primitive field, so it reads as 0 until set while every string reads as null.
	 */
	private int H_ID;
	private String H_Price;
	private String H_SALE_TYPE;
	private String H_ICON_PATH;
	private String H_TYPE;
	private String H_ADDRESS;
	private String H_PHONE;
	/**
	 * Coordinates are kept as strings and need parsing before any numeric use.
	 */
	private String H_LATITUDE;
	private String H_LONGITUDE;
	private String H_SALE_NEWS;
	private String H_PROJECT_INTRODUCTION;
	private String H_NEAR_TRAFFIC;
	/**
	 * Hot flag and hot order are strings too, so sorting by order as text puts "10" before "9".
	 */
	private String H_IS_HOT;
	private String H_HOT_ORDER;
	private String H_AREA;
	private String H_CREATED;
	private String H_UPDATED;
	private String H_DELETED;
	private String H_STATUS;
	private String HF_ID;
	private String U_ID;


	public int getH_ID() {
		return H_ID;
	}

	/**
	 * No this. is needed because the parameter h_ID differs from the field H_ID in case, and Java
	 * names are case-sensitive; renaming either to match would make the assignment write the
	 * parameter to itself.
	 */
	public void setH_ID(int h_ID) {
		H_ID = h_ID;
	}

	public String getH_NAME() {
		return H_Name;
	}

	public void setH_NAME(String h_NAME) {
		H_Name = h_NAME;
	}
	
	public String getH_PRICE() {
		return H_Price;
	}

	public void setH_PRICE(String h_PRICE) {
		H_Price = h_PRICE;
	}

	public String getH_SALE_TYPE() {
		return H_SALE_TYPE;
	}

	public void setH_SALE_TYPE(String h_SALE_TYPE) {
		H_SALE_TYPE = h_SALE_TYPE;
	}

	public String getH_ICON_PATH() {
		return H_ICON_PATH;
	}

	public void setH_ICON_PATH(String h_ICON_PATH) {
		H_ICON_PATH = h_ICON_PATH;
	}

	public String getH_TYPE() {
		return H_TYPE;
	}

	public void setH_TYPE(String h_TYPE) {
		H_TYPE = h_TYPE;
	}

	public String getH_ADDRESS() {
		return H_ADDRESS;
	}

	public void setH_ADDRESS(String h_ADDRESS) {
		H_ADDRESS = h_ADDRESS;
	}

	public String getH_PHONE() {
		return H_PHONE;
	}

	public void setH_PHONE(String h_PHONE) {
		H_PHONE = h_PHONE;
	}

	public String getH_LATITUDE() {
		return H_LATITUDE;
	}

	public void setH_LATITUDE(String h_LATITUDE) {
		H_LATITUDE = h_LATITUDE;
	}

	public String getH_LONGITUDE() {
		return H_LONGITUDE;
	}

	public void setH_LONGITUDE(String h_LONGITUDE) {
		H_LONGITUDE = h_LONGITUDE;
	}

	public String getH_SALE_NEWS() {
		return H_SALE_NEWS;
	}

	public void setH_SALE_NEWS(String h_SALE_NEWS) {
		H_SALE_NEWS = h_SALE_NEWS;
	}

	public String getH_PROJECT_INTRODUCTION() {
		return H_PROJECT_INTRODUCTION;
	}

	public void setH_PROJECT_INTRODUCTION(String h_PROJECT_INTRODUCTION) {
		H_PROJECT_INTRODUCTION = h_PROJECT_INTRODUCTION;
	}

	public String getH_NEAR_TRAFFIC() {
		return H_NEAR_TRAFFIC;
	}

	public void setH_NEAR_TRAFFIC(String h_NEAR_TRAFFIC) {
		H_NEAR_TRAFFIC = h_NEAR_TRAFFIC;
	}

	public String getH_IS_HOT() {
		return H_IS_HOT;
	}

	public void setH_IS_HOT(String h_IS_HOT) {
		H_IS_HOT = h_IS_HOT;
	}

	public String getH_HOT_ORDER() {
		return H_HOT_ORDER;
	}

	public void setH_HOT_ORDER(String h_HOT_ORDER) {
		H_HOT_ORDER = h_HOT_ORDER;
	}

	public String getH_AREA() {
		return H_AREA;
	}

	public void setH_AREA(String h_AREA) {
		H_AREA = h_AREA;
	}

	public String getH_CREATED() {
		return H_CREATED;
	}

	public void setH_CREATED(String h_CREATED) {
		H_CREATED = h_CREATED;
	}

	public String getH_UPDATED() {
		return H_UPDATED;
	}

	public void setH_UPDATED(String h_UPDATED) {
		H_UPDATED = h_UPDATED;
	}

	public String getH_DELETED() {
		return H_DELETED;
	}

	public void setH_DELETED(String h_DELETED) {
		H_DELETED = h_DELETED;
	}

	public String getH_STATUS() {
		return H_STATUS;
	}

	public void setH_STATUS(String h_STATUS) {
		H_STATUS = h_STATUS;
	}

	public String getHF_ID() {
		return HF_ID;
	}

	public void setHF_ID(String hF_ID) {
		HF_ID = hF_ID;
	}
	public String getU_ID() {
		return U_ID;
	}
	public void setU_ID(String u_ID) {
		U_ID = u_ID;
	}

}
