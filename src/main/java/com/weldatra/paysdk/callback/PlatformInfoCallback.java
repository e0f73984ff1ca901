package com.weldatra.paysdk.callback;

/**
 * 忘记密码步骤2: the account whose code is to be sent.
 */
public interface PlatformInfoCallback {

	void platformInfo(String account);
}
