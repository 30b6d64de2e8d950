/*
 * User account record built from a login response, a JSON string or a JSONObject. toJSON writes
 * back the same keys that initWithJsonObject reads. Taken from a login response, the type is
 * "guest" or "phone", and QQ or WX linking is judged by a non-empty open id. A timestamp in
 * milliseconds, kept as a decimal string, drives compareTo, which puts larger timestamps first.
 */
package com.rn.sdk.entity;

import android.text.TextUtils;

import com.rn.sdk.entity.response.LoginResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Comparable<User>{
	private String uid;
	private String qqOpenId;
	private String wxOpenId;
	private String type;
	private String name;
	private String token;
	private boolean haspwd;
	private boolean isverify;
	private String timestamp;

	/**
	 * A null response leaves every field null or false; otherwise the timestamp is set to the
	 * current time.
	 */
	public User(LoginResponseData loginResponseData) {
		if (loginResponseData == null) {
			return;
		}
		this.uid = loginResponseData.getUid();
		this.qqOpenId = loginResponseData.getQqOpenId();
		this.wxOpenId = loginResponseData.getWxOpenId();
		this.type = loginResponseData.isGuest()? "guest" : "phone";
		this.name = loginResponseData.getUsername();
		this.token = loginResponseData.getLoginToken();
		this.haspwd = loginResponseData.haspwd();
		this.isverify = loginResponseData.isverify();
		this.timestamp = System.currentTimeMillis() + "";
	}
	
	/**
	 * Empty input or malformed JSON leaves the fields unset rather than throwing.
	 */
	public User(String userJsonStr) {
		if (TextUtils.isEmpty(userJsonStr)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(userJsonStr);
			initWithJsonObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public User (JSONObject json) {
		initWithJsonObject(json);
	}
	
	private void initWithJsonObject(JSONObject json) {
		if (json == null) {
			return;
		}
		// Absent keys read as empty strings or false, so a user built from partial JSON has no
		// null string fields.
		uid = json.optString("uid", "");
		qqOpenId = json.optString("qqopenid", "");
		wxOpenId = json.optString("wxopenid", "");
		type = json.optString("type","");
		name = json.optString("name", "");
		token = json.optString("token", "");
		haspwd = json.optBoolean("haspwd", false);
		isverify = json.optBoolean("isverify", false);
		timestamp = json.optString("timestamp", "");
		
	}
	
	public String toJSONStr() {
		JSONObject json = toJSON();
		return json.toString();
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			// Android's org.json removes a key when it is put with a null value, so null fields
			// are left out and read back as empty strings.
			json.put("uid", uid);
			json.put("qqopenid", qqOpenId);
			json.put("wxopenid", wxOpenId);
			json.put("type", type);
			json.put("name", name);
			json.put("token", token);
			json.put("haspwd", haspwd);
			json.put("isverify", isverify);
			json.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public boolean isGuest() {
		// Only the exact string "guest" counts, so a user whose type was never set is not a guest.
		return "guest".equals(type);
	}
	
	public String getUid() {
		return uid;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}
	
	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}
	
	public boolean isLinkedToQQ() {
		return !TextUtils.isEmpty(this.qqOpenId);
	}
	
	public String getWxOpenId() {
		return wxOpenId;
	}
	
	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}
	
	public boolean isLinkedToWX() {
		return !TextUtils.isEmpty(this.wxOpenId);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public boolean haspwd() {
		return haspwd;
	}
	
	public boolean isverify() {
		return isverify;
	}
	
	public void setHaspwd(boolean haspwd) {
		this.haspwd = haspwd;
	}
	
	public void setIsverify(boolean isverify) {
		this.isverify = isverify;
	}

	public String getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Refreshes the timestamp to now, which moves this user ahead of older ones when sorted.
	 */
	public void setTimestamp() {
		this.timestamp = System.currentTimeMillis() + "";
	}

	@Override
	public int compareTo(User another) {
		// Arguments are reversed so the larger timestamp sorts first; the comparison is on strings
		// and needs both timestamps non-null.
		return another.getTimestamp().compareTo(this.timestamp);
	}

	@Override
	public String toString() {
		// Leaves out the open ids but includes the token.
		return "User [uid=" + uid + ", type=" + type + ", name=" + name
				+ ", token=" + token + ", timestamp=" + timestamp + ", haspwd=" + haspwd
				+ ", isverify=" + isverify + "]";
	}
}
