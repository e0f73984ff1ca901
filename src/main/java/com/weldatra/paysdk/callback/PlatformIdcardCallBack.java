/*
 * All three hooks end with a real name and ID number. The two register hooks also carry the
 * account and the password.
 */
package com.weldatra.paysdk.callback;

/**
 * 实名认证回调
 */
public interface PlatformIdcardCallBack {

	void platformIdcard(String realname, String idcard);

	void startUserRegister(String account, String password, String inviter, String realname,
			String idcard);

	void startPhoneRegister(String account, String password, String code, String message,
			String inviter, String realname, String idcard);
}
