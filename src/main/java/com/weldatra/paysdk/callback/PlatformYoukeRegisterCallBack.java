/*
 * One hook taking the account, password, sysid, syspwd, real name and ID number.
 */
package com.weldatra.paysdk.callback;

/**
 * 游客升级注册回调
 */
public interface PlatformYoukeRegisterCallBack {

	void platformRegister(String account, String password, String sysid, String syspwd,
			String realname, String idcard);
}
