/*
 * The owner of a forgot-password flow gets the account, the message and the new password, or a
 * phone number with a View.
 */
package com.weldatra.paysdk.callback;

import android.view.View;

/**
 * 忘记密码回调
 */
public interface PlatformFindPwdCallback {

	void platformFindPwd(String account, String message, String newPass);

	void getPhoneValidateMessage(View tv, String phone);
}
