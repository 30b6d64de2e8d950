/*
 * Pairs a request string with a UUID, either given by the caller or generated by UUIDUtil when
 * only the request is passed.
 */
package com.rn.sdk.entity;

import com.rn.sdk.util.UUIDUtil;

public class Event {
	
	private String uuid;
	private String request;
	
	public Event(String uuid, String request) {
		this.uuid = uuid;
		this.request = request;
	}
	
	public Event(String request) {
		uuid = UUIDUtil.generateUUID();
		this.request = request;
	}
	
	public String getRequest() {
		return request;
	}
	
	public String getUUid() {
		return uuid;
	}
}
