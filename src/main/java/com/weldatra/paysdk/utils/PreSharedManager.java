package com.weldatra.paysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据存储
 * <p>
 * Strings kept in one SharedPreferences file of the SDK. getString never returns null: a
 * missing key (or a missing Context) gives "".
 */
public class PreSharedManager {

	private static final String TAG = "PreSharedManager";
	private static final String PREFS_NAME = "mch_sdk_preferences";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存字符串; with a null Context nothing is saved.
	 */
	public static void setString(String key, String value, Context context) {
		if (context == null || key == null) {
			MCLog.e(TAG, "fun#setString context or key is null, key = " + key);
			return;
		}
		getPreferences(context).edit().putString(key, value).apply();
	}

	/**
	 * 读取字符串; "" for a missing key.
	 */
	public static String getString(String key, Context context) {
		if (context == null || key == null) {
			MCLog.e(TAG, "fun#getString context or key is null, key = " + key);
			return "";
		}
		String value = getPreferences(context).getString(key, "");
		return value == null ? "" : value;
	}
}
