package com.weldatra.paysdk.entity;

/**
 * Result of a register request. Every value starts as "", so readers may call equals on any
 * getter.
 */
public class UserRegister {
	/** 状态, "1" 成功 */
	private String status = "";
	/** 注册的账号 */
	private String userName = "";
	/** 注册的密码 */
	private String password = "";
	/** 系统账号 (sys_id) */
	private String qwid = "";
	/** 服务器返回信息 */
	private String registerResult = "";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getQwid() {
		return qwid;
	}

	public void setQwid(String qwid) {
		this.qwid = qwid;
	}

	public String getRegisterResult() {
		return registerResult;
	}

	public void setRegisterResult(String registerResult) {
		this.registerResult = registerResult;
	}
}
