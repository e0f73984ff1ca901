package com.weldatra.paysdk.observer;

/**
 * 验证码倒计时观察者
 */
public interface SecondsWatcher {

	/**
	 * Called on the main looper with the seconds left ("60" ... "1"), and "0" once the countdown
	 * ends or is cancelled.
	 */
	void updateSeconds(String seconds);
}
