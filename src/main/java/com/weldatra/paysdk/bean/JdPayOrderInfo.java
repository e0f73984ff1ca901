/*
 * A serializable bean of twenty-two String fields, each reached only through its own getter and
 * setter. Nothing is parsed, checked or derived, so whatever a caller stores is exactly what a
 * reader gets back, null included. Amounts, times and URLs are therefore never validated or
 * reformatted on the way through.
 */
package com.weldatra.paysdk.bean;

import java.io.Serializable;

/**
 * The JD pay form (pay_params of the JD order answer), handed to the JD pay page in a Bundle. Every
 * value is text, kept as given.
 */
public class JdPayOrderInfo implements Serializable {

	/**
	 * Fixed id that Java serialization compares when the object is read back. A mismatch makes
	 * reading fail with InvalidClassException, so leave it unchanged unless the stored form is
	 * meant to break.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as null and stays null until its setter runs, so a key missing from the
	 * answer reaches the reader as null, not as an empty string.
	 */
	private String version;
	private String merchant;
	private String device;
	private String tradeNum;
	private String tradeName;
	private String tradeDesc;
	private String tradeTime;
	/**
	 * Kept as text: no number format, unit or rounding is applied here, so the value passes on
	 * exactly as the server sent it.
	 */
	private String amount;
	private String currency;
	private String note;
	private String callbackUrl;
	private String notifyUrl;
	private String ip;
	private String specCardNo;
	private String specId;
	private String specName;
	private String userType;
	private String userId;
	private String expireTime;
	private String orderType;
	private String industryCategoryCode;
	/**
	 * Stored like any other field; nothing in this class computes the value or compares it with
	 * the other fields.
	 */
	private String sign;

	/**
	 * Every accessor pair below works the same way: the setter overwrites the field, null
	 * included, and the getter returns the stored reference unchanged.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getTradeNum() {
		return tradeNum;
	}

	public void setTradeNum(String tradeNum) {
		this.tradeNum = tradeNum;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public String getTradeDesc() {
		return tradeDesc;
	}

	public void setTradeDesc(String tradeDesc) {
		this.tradeDesc = tradeDesc;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSpecCardNo() {
		return specCardNo;
	}

	public void setSpecCardNo(String specCardNo) {
		this.specCardNo = specCardNo;
	}

	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getIndustryCategoryCode() {
		return industryCategoryCode;
	}

	public void setIndustryCategoryCode(String industryCategoryCode) {
		this.industryCategoryCode = industryCategoryCode;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
