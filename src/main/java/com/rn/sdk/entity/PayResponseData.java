/*
 * Flattens a cno, a pay type and the fields of a Product into one value object with getters and a
 * labelled toString.
 */
package com.rn.sdk.entity;

public class PayResponseData {

	private String cno;
	private String payType;
	private String productId;
	private String productName;
	private String productDesc;
	private String productCharge;
	private String productGold;
	
	/**
	 * Copies the product's fields once at construction, so later reads never go back to the
	 * Product; a null product throws NullPointerException.
	 */
	public PayResponseData(String cno, String payType, Product product) {
		this.cno = cno;
		this.payType = payType;
		this.productId = product.getId();
		this.productName = product.getName();
		this.productDesc = product.getDesc();
		this.productCharge = product.getCharge();
		this.productGold = product.getGold();
	}
	
	public String getCno() {
		return cno;
	}
	
	public String getPayType() {
		return payType;
	}
	
	public String getProductId() {
		return productId;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public String getProductDesc() {
		return productDesc;
	}
	
	public String getProductCharge() {
		return productCharge;
	}
	
	public String getProductGold() {
		return productGold;
	}

	@Override
	public String toString() {
		return "PayResponseData [cno=" + cno + ", payType=" + payType
				+ ", id=" + productId + ", name=" + productName
				+ ", desc=" + productDesc
				+ ", charge=" + productCharge + ", gold="
				+ productGold + "]";
	}
}
