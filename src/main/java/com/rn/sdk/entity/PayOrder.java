/*
 * Immutable holder for a payment's receipt data, cno and channel, with a toString that prints all
 * three.
 */
package com.rn.sdk.entity;

public class PayOrder {
	
	private String receiptdata;
	private String cno;
	private String channel;

	public PayOrder(String receiptData, String cno, String channel) {
		this.receiptdata = receiptData;
		this.cno = cno;
		this.channel = channel;
	}
	
	public String getReceiptdata() {
		return receiptdata;
	}
	
	public String getCno() {
		return cno;
	}
	
	public String getChannel() {
		return channel;
	}

	@Override
	public String toString() {
		return "PayOrder [receiptdata=" + receiptdata + ", cno=" + cno
				+ ", channel=" + channel + "]";
	}
}
