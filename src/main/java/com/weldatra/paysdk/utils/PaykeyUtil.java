package com.weldatra.paysdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * 签名和应用检查
 */
public class PaykeyUtil {

	private static final String TAG = "PaykeyUtil";

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes ("" for null).
	 */
	public static String stringToMD5(String text) {
		if (text == null) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				int v = b & 0xff;
				if (v < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (Exception e) {
			MCLog.e(TAG, "fun#stringToMD5 " + e);
			return "";
		}
	}

	/**
	 * 判断应用是否安装 (the package must be visible to this app; from Android 11 the host
	 * manifest has to name it in &lt;queries&gt;).
	 */
	public static boolean isAvilible(Context context, String packageName) {
		if (context == null || packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (Exception e) {
			MCLog.e(TAG, "fun#isAvilible " + e);
			return false;
		}
	}
}
