package com.weldatra.paysdk.utils;

/**
 * 金额工具
 */
public class MCMoneyUtils {

	/**
	 * A money text such as "12.50" (a leading "¥" or "￥", spaces and "," are ignored) as a float;
	 * 0 for empty or unreadable text.
	 */
	public static float priceToFloat(String price) {
		if (price == null) {
			return 0f;
		}
		String text = price.replace("¥", "").replace("￥", "").replace(",", "").trim();
		if (text.length() == 0) {
			return 0f;
		}
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return 0f;
		}
	}
}
