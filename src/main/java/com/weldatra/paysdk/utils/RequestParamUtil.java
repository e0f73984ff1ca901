package com.weldatra.paysdk.utils;

import com.weldatra.paysdk.config.MCHConstant;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数
 * <p>
 * getRequestParamString: the request body, standard Base64 (with padding, no line breaks) of the
 * UTF-8 JSON object of the map's non-null entries. ASCII only, so it passes a Latin-1 entity
 * unchanged. "" (never null) on any failure.
 * <p>
 * getRequestParamString2: a URL-safe sign, lower-case hex MD5 of the non-null values in key order
 * followed by MCHConstant.getMCHKEY().
 */
public class RequestParamUtil {

	private static final String TAG = "RequestParamUtil";

	public static String getRequestParamString(Map<String, String> params) {
		if (params == null) {
			return "";
		}
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					json.put(entry.getKey(), entry.getValue());
				}
			}
			return Base64.encode(json.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			MCLog.e(TAG, "fun#getRequestParamString " + e);
			return "";
		}
	}

	public static String getRequestParamString2(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				TreeMap<String, String> sorted = new TreeMap<String, String>();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getKey() != null && entry.getValue() != null) {
						sorted.put(entry.getKey(), entry.getValue());
					}
				}
				for (String value : sorted.values()) {
					sb.append(value);
				}
			} catch (Exception e) {
				MCLog.e(TAG, "fun#getRequestParamString2 " + e);
			}
		}
		sb.append(MCHConstant.getInstance().getMCHKEY());
		return PaykeyUtil.stringToMD5(sb.toString());
	}
}
