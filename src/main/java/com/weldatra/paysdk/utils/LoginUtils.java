package com.weldatra.paysdk.utils;

import java.security.SecureRandom;

/**
 * 登录工具
 */
public class LoginUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A random six-digit number (100000-999999), used as a guest password.
	 */
	public static int random() {
		return 100000 + RANDOM.nextInt(900000);
	}
}
