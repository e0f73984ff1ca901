package com.weldatra.paysdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * 登录工具
 */
public class LoginUtils {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String PHONE_REGEX = "^1[3-9]\\d{9}$";

	/**
	 * A random six-digit number (100000-999999), used as a guest password.
	 */
	public static int random() {
		return 100000 + RANDOM.nextInt(900000);
	}

	/**
	 * Whether the text is a mobile number; if not, a toast says why.
	 */
	public static boolean checkPhone(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(context, "手机号不能为空");
			return false;
		}
		if (!phone.matches(PHONE_REGEX)) {
			ToastUtil.showToast(context, "请输入正确的手机号码");
			return false;
		}
		return true;
	}
}
