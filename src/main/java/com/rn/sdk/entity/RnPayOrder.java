/*
 * Order summary with product name, cno, creation time and amount, buildable from a JSON string or
 * a JSONObject. A non-empty cno is what makes it valid.
 */
package com.rn.sdk.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class RnPayOrder {

	public String productName;
	public String cno;
	public String createTime;
	public String amount;
	
	public RnPayOrder(String productName, String cno, String createTime,
			String amount) {
		this.productName = productName;
		this.cno = cno;
		this.createTime = createTime;
		this.amount = amount;
	}
	
	public RnPayOrder() {
		
	}
	
	public boolean isValid() {
		return !TextUtils.isEmpty(cno);
	}

	/**
	 * Empty input or a parse failure returns a blank order with null fields, which isValid
	 * rejects, instead of throwing.
	 */
	public static RnPayOrder buildFromJsonData(String jsonData) {
		RnPayOrder order = new RnPayOrder();
		try {
			if (TextUtils.isEmpty(jsonData)) {
				return order;
			}
			JSONObject json = new JSONObject(jsonData);
			order = buildFromJsonObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	/**
	 * Missing keys become empty strings and amount comes from the "price" key; e.g.
	 * {"cno":"A1","price":"6"} gives cno "A1", amount "6" and an empty product name.
	 */
	public static RnPayOrder buildFromJsonObject(JSONObject json) {
		RnPayOrder order = new RnPayOrder();
		try {
			if (json != null) {
				order.productName = json.optString("productname", "");
				order.cno = json.optString("cno", "");
				order.createTime = json.optString("createtime", "");
				order.amount = json.optString("price", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
}
