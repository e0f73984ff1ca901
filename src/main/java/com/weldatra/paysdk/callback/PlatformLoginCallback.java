/*
 * One hook taking the account, the password and the isRemeber flag.
 */
package com.weldatra.paysdk.callback;

/**
 * 账号登录回调
 */
public interface PlatformLoginCallback {

	void platformLogin(String account, String password, boolean isRemeber);
}
