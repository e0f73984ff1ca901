/*
 * Keeps the logged-in user's account data, wallet values, socket endpoint, post-login popup and
 * personal-centre switches as private fields behind plain get and set methods. No method checks,
 * converts or links one field to another. Each setter stores its argument as given and each getter
 * returns it unchanged, so the defaults in the field initialisers hold only until a setter
 * overwrites them. Flags and the balance are kept as text, while fanli is a float.
 */
package com.weldatra.paysdk.entity;

/**
 * The logged-in user's data and the personal-centre switches. Unset Strings stay null, except the
 * ones that readers compare with equals: alert_tip and the eight centre switches start as "".
 * platformMoney starts as "0" because the pay screen parses it as a number.
 */
public class ChannelAndGameinfo {
	/** 账号 */
	private String account;
	/** 用户id */
	private String userId;
	/** 昵称 */
	private String nikeName;
	/** 返利 */
	private float fanli;
	/** 绑定的手机号 */
	private String phoneNumber;
	/** 密码 */
	private String password;
	/** 系统账号 */
	private String sysid;
	/** 系统密码 */
	private String syspwd;
	/** 平台币余额, parsed as a float by the pay screen */
	private String platformMoney = "0";
	/** 游戏名称 */
	private String gameName;
	/** 实名认证状态 -1/0/1/2; null when unknown, since the reader parses any non-null value as an int */
	private String idcards_dstatus;
	/** 用户编号 */
	private String id;
	/**
	 * Host and port of the socket are kept as text; nothing in this class parses the port, so a
	 * caller gets back exactly the string that was set.
	 */
	private String websocket_ip;
	private String websocket_port;
	/** socket 身份标识 */
	private String websocket_msg;
	/** 登录后弹窗类型: goup, goverify, logout, justtips */
	private String alert_tip = "";
	/** 弹窗内容 */
	private String alert_msg;
	/** 个人中心开关, "1" 显示 */
	private String gift = "";
	/**
	 * activity through setting are the other seven of the eight centre switches and, like gift,
	 * start as "", so an equals check against "1" on a switch never set returns false instead of
	 * throwing.
	 */
	private String activity = "";
	private String coupon = "";
	private String service = "";
	private String coin = "";
	private String chatroom = "";
	private String h5game = "";
	private String setting = "";
	/** 头像地址 */
	private String icon;
	/** 等级图标地址 */
	private String dengJiIconUrl;
	/** "1" 有新卡券 */
	private String newKaQuan;
	/** "1" 有新消息 */
	private String newMsg;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	/**
	 * Returns 0.0 until setFanli is called, the Java default for a float field.
	 */
	public float getFanli() {
		return fanli;
	}

	public void setFanli(float fanli) {
		this.fanli = fanli;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public String getSyspwd() {
		return syspwd;
	}

	public void setSyspwd(String syspwd) {
		this.syspwd = syspwd;
	}

	/**
	 * Returns "0" until set; a null passed to setPlatformMoney replaces that default, since the
	 * setter stores whatever it receives.
	 */
	public String getPlatformMoney() {
		return platformMoney;
	}

	public void setPlatformMoney(String platformMoney) {
		this.platformMoney = platformMoney;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getIdcards_dstatus() {
		return idcards_dstatus;
	}

	public void setIdcards_dstatus(String idcards_dstatus) {
		this.idcards_dstatus = idcards_dstatus;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWebsocket_ip() {
		return websocket_ip;
	}

	public void setWebsocket_ip(String websocket_ip) {
		this.websocket_ip = websocket_ip;
	}

	public String getWebsocket_port() {
		return websocket_port;
	}

	public void setWebsocket_port(String websocket_port) {
		this.websocket_port = websocket_port;
	}

	public String getWebsocket_msg() {
		return websocket_msg;
	}

	public void setWebsocket_msg(String websocket_msg) {
		this.websocket_msg = websocket_msg;
	}

	/**
	 * Returns "" until set, so comparing it with one of the popup types is false when no popup was
	 * sent.
	 */
	public String getAlert_tip() {
		return alert_tip;
	}

	public void setAlert_tip(String alert_tip) {
		this.alert_tip = alert_tip;
	}

	public String getAlert_msg() {
		return alert_msg;
	}

	public void setAlert_msg(String alert_msg) {
		this.alert_msg = alert_msg;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getChatroom() {
		return chatroom;
	}

	public void setChatroom(String chatroom) {
		this.chatroom = chatroom;
	}

	public String getH5game() {
		return h5game;
	}

	public void setH5game(String h5game) {
		this.h5game = h5game;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDengJiIconUrl() {
		return dengJiIconUrl;
	}

	public void setDengJiIconUrl(String dengJiIconUrl) {
		this.dengJiIconUrl = dengJiIconUrl;
	}

	/**
	 * Returns null until set, unlike the centre switches, so calling equals on an unset value
	 * throws, while "1".equals(getNewKaQuan()) just returns false.
	 */
	public String getNewKaQuan() {
		return newKaQuan;
	}

	public void setNewKaQuan(String newKaQuan) {
		this.newKaQuan = newKaQuan;
	}

	/**
	 * Same as newKaQuan: null until set, so put the constant first when checking for "1".
	 */
	public String getNewMsg() {
		return newMsg;
	}

	public void setNewMsg(String newMsg) {
		this.newMsg = newMsg;
	}
}
