package com.weldatra.paysdk.utils;

/**
 * 订单签名
 */
public class OrderInfoUtils {

	/**
	 * Key of the one-tap auto-login token: auto_login_token = md5(account + login_time +
	 * MCH_MD5KEY). A fixed SDK-wide value, not the per-game key of MCHConstant.getMCHKEY(); the
	 * server holds the same value.
	 */
	public static final String MCH_MD5KEY = "weldatra_paysdk_md5key";
}
