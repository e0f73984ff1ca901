/*
 * Both register hooks take the same seven strings in the same order. The code-request hook also
 * gets a RefreshVerifyCode to pass the server's answer back through.
 */
package com.weldatra.paysdk.callback;

import android.view.View;

/**
 * 注册回调 (account and phone registration dialogs).
 */
public interface PlatformRegisterCallback {

	void platformRegister(String account, String password, String code, String message,
			String inviter, String realname, String creditno);

	void startRegister(String account, String password, String code, String message,
			String inviter, String realname, String creditno);

	/**
	 * 获取手机验证码
	 */
	void getPhoneValidateMessage(View tv, String phone, RefreshVerifyCode refreshVC);
}
