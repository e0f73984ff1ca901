/*
 * Has only a success hook, so failures are not reported through this interface.
 */
package com.weldatra.paysdk.callback;

/**
 * 微信支付结果回调
 */
public interface WXPayCallback {

	void wxPaySuccess();
}
