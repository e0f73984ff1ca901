/*
 * Passes back the VerifyCode holding the request's status and the server's message.
 */
package com.weldatra.paysdk.callback;

import com.weldatra.paysdk.bean.VerifyCode;

/**
 * 验证码刷新回调
 */
public interface RefreshVerifyCode {

	void showVerifyCode(VerifyCode verifyCode);
}
