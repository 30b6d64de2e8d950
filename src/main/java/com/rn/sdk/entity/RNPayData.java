/*
 * Payment parameters held in public fields, which can be set directly or through the
 * eight-argument constructor. isValid checks only product id, uid and server id. Role details,
 * extra data and the game cno may be empty. toString prints every field, null ones included.
 */
package com.rn.sdk.entity;

import android.text.TextUtils;

public class RNPayData {
	
	public String productid;
	public String uid;
	public String roleid;
	public String rolename;
	public String rolelevel;
	public String extradata;
	public String serverid;
	public String gamecno;
	
	/**
	 * Leaves every field null, so isValid is false until productid, uid and serverid are assigned.
	 */
	public RNPayData() {
		
	}
	
	public RNPayData(String productId, String uid, String roleId, String roleName,
			String roleLevel, String extraData, String serverId, String gameCno) {
		this.productid = productId;
		this.uid = uid;
		this.roleid = roleId;
		this.rolename = roleName;
		this.rolelevel = roleLevel;
		this.extradata = extraData;
		this.serverid = serverId;
		this.gamecno = gameCno;
	}
	
	public boolean isValid() {
		// Returns false if any one of the three required fields is null or empty.
		if (TextUtils.isEmpty(productid) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(serverid)) {
			return false;
		}
		return true;
	}

	public String getProductid() {
		return productid;
	}

	public String getUid() {
		return uid;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public String getRolelevel() {
		return rolelevel;
	}

	public String getExtradata() {
		return extradata;
	}

	public String getServerid() {
		return serverid;
	}

	public String getGamecno() {
		return gamecno;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[ ");
		builder.append("productid = ").append(productid).append(", ");
		builder.append("uid = ").append(uid).append(", ");
		builder.append("roleid = ").append(roleid).append(", ");
		builder.append("rolename = ").append(rolename).append(", ");
		builder.append("rolelevel = ").append(rolelevel).append(", ");
		builder.append("extradata = ").append(extradata).append(", ");
		builder.append("serverid = ").append(serverid).append(", ");
		builder.append("gamecno = ").append(gamecno).append(" ]");
		return builder.toString();
	}
}
