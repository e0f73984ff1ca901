/*
 * Reads screen density and pixel size from the given Context's resources.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class AppUtils {

	/**
	 * px 转 dp (rounded).
	 */
	public static int px2dp(Context context, float pxValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest dp: 75 px at density 2.0 gives 37.5 +
		// 0.5 = 38.
		return (int) (pxValue / density + 0.5f);
	}

	/**
	 * 屏幕高度 (px)
	 */
	public static int getPhoneHeightPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	/**
	 * 屏幕宽度 (px)
	 */
	public static int getPhoneWidthPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}
}
