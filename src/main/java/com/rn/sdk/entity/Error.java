package com.rn.sdk.entity;

/**
 * A failure as the SDK reports it: the server's or the network layer's code with its message.
 */
public class Error {

	private int code;
	private String msg;

	public Error(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return msg + " (" + code + ")";
	}
}
