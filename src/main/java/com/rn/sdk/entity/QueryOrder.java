/*
 * Value object for an order query: cno, channel, content type, name and id, and an integer
 * currency amount. It also defines string status codes for the order.
 */
package com.rn.sdk.entity;

public class QueryOrder {
	
	/**
	 * Success is "0", not "1"; pending is "1" and failure "2", and all three are strings.
	 */
	public static final String PENDING_STATUS = "1";
	public static final String SUCCESS_STATUS = "0";
	public static final String FAIL_STATUS = "2";
	
	private String cno;
	private String channel;
	private String contentType;
	private String contentName;
	private String contentId;
	private int currencyAmount;

	public QueryOrder(String cno, String channel, String contentType,
			String contentName, String contentId, int curencyAmount) {
		this.cno = cno;
		this.channel = channel;
		this.contentType = contentType;
		this.contentName = contentName;
		this.contentId = contentId;
		this.currencyAmount = curencyAmount;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public String getCno() {
		return cno;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public String getContentName() {
		return contentName;
	}
	
	public String getContentId() {
		return contentId;
	}
	
	public int getCurrencyAmount() {
		return currencyAmount;
	}
	
	@Override
	public String toString() {
		return "QueryOrder [cno=" + cno + ", channel=" + channel
				+ ", contentType=" + contentType + ", contentName=" + contentName
				+ ", contentId=" + contentId + ", currencyAmount="
				+ currencyAmount + "]";
	}
}
