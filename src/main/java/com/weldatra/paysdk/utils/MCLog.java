package com.weldatra.paysdk.utils;

import android.util.Log;

/**
 * 日志工具
 * <p>
 * Writes to android.util.Log. A null message is logged as "null" (Log itself refuses null).
 */
public class MCLog {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
