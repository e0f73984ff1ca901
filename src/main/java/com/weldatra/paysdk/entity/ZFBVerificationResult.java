package com.weldatra.paysdk.entity;

/**
 * Signed Alipay order: the order string, its sign and the SDK's order number. Only read here;
 * nothing in the SDK produces one.
 */
public class ZFBVerificationResult {
	private String orderInfo;
	private String orderNumber;
	private String sign;

	public String getOrderInfo() {
		return orderInfo;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getSign() {
		return sign;
	}
}
