package com.weldatra.paysdk.entity;

/**
 * One answer of the status poll: statusCode ("300" forced offline, "301" news, "302" nothing new),
 * the message to show and the next interval in seconds. statusCode starts as "" because the
 * reader compares it with equals.
 */
public class LunXunInfo {
	private String statusCode = "";
	private String message;
	/** 下次轮询间隔 (秒) */
	private int time;

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
