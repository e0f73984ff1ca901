package com.weldatra.paysdk.bean;

import com.weldatra.paysdk.entity.ChannelAndGameinfo;

/**
 * Holds the logged-in user's data for the whole SDK. The getters read channelAndGame, which is the
 * only store, so a value set there is what they return.
 */
public class PersonalCenterModel {

	private static PersonalCenterModel instance;

	public ChannelAndGameinfo channelAndGame = new ChannelAndGameinfo();

	private PersonalCenterModel() {
	}

	public static PersonalCenterModel getInstance() {
		if (instance == null) {
			instance = new PersonalCenterModel();
		}
		return instance;
	}

	/**
	 * 用户id; null or "" while nobody is logged in.
	 */
	public String getUserId() {
		return channelAndGame.getUserId();
	}

	public String getAccount() {
		return channelAndGame.getAccount();
	}

	/**
	 * 绑定的手机号
	 */
	public String getPhone() {
		return channelAndGame.getPhoneNumber();
	}

	/**
	 * 平台币余额, as text
	 */
	public String getUserPtb() {
		return channelAndGame.getPlatformMoney();
	}
}
