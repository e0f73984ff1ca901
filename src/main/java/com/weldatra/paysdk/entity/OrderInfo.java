/*
 * Mutable holder for one order's data: player details, the product's price, name and description,
 * extra info, a notice URL and an order code. Setters store values unchanged and getters return
 * them, with no validation.
 */
package com.weldatra.paysdk.entity;

public class OrderInfo {
	/**
	 * ex_no and the three player fields are plain text, and no format is enforced here.
	 */
	private String ex_no;
	private String player_server;
	private String player_role;
	private String player_level;

	/**
	 * 商品价格
	 */
	private int productPrice;
	/** 商品名称 */
	private String productName;
	/** 商品描述 */
	private String productDesc;
	/** 扩展信息 */
	private String extendInfo;
	/** 服务器通知回调地址 */
	private String noticeUrl;
	/**
	 * sdk提供的订单号
	 */
	private String code;

	public String getPlayer_level() {
		return player_level;
	}

	public void setPlayer_level(String player_level) {
		this.player_level = player_level;
	}

	public String getEx_no() {
		return ex_no;
	}

	public void setEx_no(String ex_no) {
		this.ex_no = ex_no;
	}

	public String getPlayer_server() {
		return player_server;
	}

	public void setPlayer_server(String player_server) {
		this.player_server = player_server;
	}

	public String getPlayer_role() {
		return player_role;
	}

	public void setPlayer_role(String player_role) {
		this.player_role = player_role;
	}

	/**
	 * getAmount and setAmount read and write productPrice. No separate amount field exists, so
	 * both names refer to one int, which is 0 until it is set.
	 */
	public int getAmount() {
		return productPrice;
	}

	/**
	 *
	 * @param productPrice 商品价格
	 */
	public void setAmount(int productPrice) {
		// Any int is stored, including zero or negative values, because nothing here checks the
		// range.
		this.productPrice = productPrice;
	}

	public String getProductName() {
		return productName;
	}

	/**
	 *
	 * @param productName 商品名称
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	/**
	 *
	 * @param productDesc 商品描述
	 */
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	/**
	 *
	 * @param extendInfo 扩展内容
	 */
	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	/**
	 *
	 * @param noticeUrl 服务器通知回调地址
	 */
	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public String getCode() {
		return code;
	}

	/**
	 *
	 * @param code sdk提供的订单号
	 */
	public void setCode(String code) {
		this.code = code;
	}




}
