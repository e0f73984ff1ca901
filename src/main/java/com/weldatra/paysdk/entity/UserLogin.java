/*
 * Plain holder for one login result: the request side fills it through the setters and readers
 * take the values back through the getters, with no checks or conversion in between. Every field
 * is a String, so flags such as loginStatus and notice are compared as text, not as numbers.
 */
package com.weldatra.paysdk.entity;

/**
 * Result of a login request. Every value starts as "", so readers may call equals or isEmpty
 * on any getter.
 */
public class UserLogin {
	/** 状态, "1" 成功 */
	private String loginStatus = "";
	/** 服务器返回信息 */
	private String loginMsg = "";
	/** 用户id */
	private String accountUserId = "";
	/** 子账号id */
	private String accountSubUserId = "";
	/**
	 * Like the other fields, token begins as "" so a reply that never sets it reads as empty
	 * rather than null.
	 */
	private String token = "";
	/** 子账号token */
	private String subToken = "";
	/** 系统账号 */
	private String sys_id = "";
	/** 账号 */
	private String account = "";
	/** 登录用的用户名 */
	private String userName = "";
	/** 登录用的密码 */
	private String password = "";
	/** 上次登录时间 */
	private String time = "";
	/** "1" 显示公告 */
	private String notice = "";
	/** 上次登录ip */
	private String address = "";

	public String getLoginStatus() {
		return loginStatus;
	}

	/**
	 * Setters store exactly what they are given, null included, so the "" default only lasts until
	 * a setter is passed null.
	 */
	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}

	public String getLoginMsg() {
		return loginMsg;
	}

	public void setLoginMsg(String loginMsg) {
		this.loginMsg = loginMsg;
	}

	public String getAccountUserId() {
		return accountUserId;
	}

	public void setAccountUserId(String accountUserId) {
		this.accountUserId = accountUserId;
	}

	public String getAccountSubUserId() {
		return accountSubUserId;
	}

	public void setAccountSubUserId(String accountSubUserId) {
		this.accountSubUserId = accountSubUserId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSubToken() {
		return subToken;
	}

	public void setSubToken(String subToken) {
		this.subToken = subToken;
	}

	public String getSys_id() {
		return sys_id;
	}

	public void setSys_id(String sys_id) {
		this.sys_id = sys_id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * time is kept as the text it was set to; nothing here parses it as a date.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
