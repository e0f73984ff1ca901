package com.weldatra.paysdk.bean;

/**
 * Answer of an SMS-code request: its status ("1" sent) and the server's message. The code itself
 * goes to the phone, not here.
 */
public class VerifyCode {
	private String status;
	private String msg;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "VerifyCode{status=" + status + ", msg=" + msg + "}";
	}
}
