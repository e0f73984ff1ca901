package com.weldatra.paysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络信息
 * <p>
 * Only calls that need no runtime permission (ACCESS_NETWORK_STATE is a normal one); any failure
 * reads as "unknown" ("" or not connected).
 */
public class NetUtil {

	private static final String TAG = "NetUtil";

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return manager == null ? null : manager.getActiveNetworkInfo();
		} catch (Exception e) {
			MCLog.e(TAG, "fun#getActiveNetwork " + e);
			return null;
		}
	}

	/**
	 * 当前网络类型: "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (other mobile), "" when not connected.
	 */
	public static String getCurrentNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return info.getTypeName() == null ? "" : info.getTypeName();
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			return "MOBILE";
		}
	}

	/**
	 * 运营商: 中国移动 / 中国联通 / 中国电信 by the SIM's MCC+MNC, else the SIM's operator name, ""
	 * when there is none.
	 */
	public static String getProvider(Context context) {
		if (context == null) {
			return "";
		}
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager == null) {
				return "";
			}
			String operator = manager.getSimOperator();
			if (operator != null) {
				if (operator.equals("46000") || operator.equals("46002")
						|| operator.equals("46004") || operator.equals("46007")
						|| operator.equals("46008")) {
					return "中国移动";
				}
				if (operator.equals("46001") || operator.equals("46006")
						|| operator.equals("46009")) {
					return "中国联通";
				}
				if (operator.equals("46003") || operator.equals("46005")
						|| operator.equals("46011")) {
					return "中国电信";
				}
			}
			String name = manager.getSimOperatorName();
			return name == null ? "" : name;
		} catch (Exception e) {
			MCLog.e(TAG, "fun#getProvider " + e);
			return "";
		}
	}

	/**
	 * True when a network is connected; otherwise a toast says so and it returns false.
	 */
	public static boolean showNetMsg(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info != null && info.isConnected()) {
			return true;
		}
		ToastUtil.showToast(context, "网络连接失败，请检查网络");
		return false;
	}
}
