package com.weldatra.paysdk.entity;

/**
 * The player's platform-currency balance and rebate (返利), as floats.
 */
public class UserPTBInfo {
	private float ptbMoney;
	private float fanli;

	public float getPtbMoney() {
		return ptbMoney;
	}

	public void setPtbMoney(float ptbMoney) {
		this.ptbMoney = ptbMoney;
	}

	public float getFanli() {
		return fanli;
	}

	public void setFanli(float fanli) {
		this.fanli = fanli;
	}
}
