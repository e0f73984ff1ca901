/*
 * Works with epoch times held as strings of whole seconds: getTimeStamp gives the current time
 * that way, and getFormatedTimetod turns such a string into a yyyy-MM-dd date.
 */
package com.weldatra.paysdk.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeStampUtil {

	/**
	 * 获取时间戳
	 * 
	 * @return
	 */
	public static String getTimeStamp() {
		String timeStamp = String.valueOf(System.currentTimeMillis());
		// Keeping the first ten digits drops the milliseconds, for example 1700000000123 becomes
		// "1700000000".
		return timeStamp.substring(0, 10);
	}

	/**
	 * 转化日期格式
	 * 
	 * @param timestamp
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFormatedTimetod(String timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.valueOf(timestamp + "000"));
		return format.format(cal.getTime());
	}
}
