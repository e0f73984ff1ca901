/*
 * Requests the integral-wall data. The private getParamStr collects game, promotion and device
 * fields into a map and joins them with RequestParamUtil. post wraps the result as a StringEntity
 * and has an IntegralWallDataRequest post it, with results going to the caller's Handler. Unlike
 * the other requests here, post sends no user id and does not test the body string for emptiness.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.IntegralWallDataRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 积分墙数据请求
 * 
 */
public class IntegralWallDataProcess {
	private static final String TAG = "IntegralWallDataProcess";

	/**
	 * Builds the body from MCHConstant only. The idfa key carries the true IMEI id and appid is
	 * fixed at "6".
	 */
	private String getParamStr() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("idfa", MCHConstant.getInstance().getTrueImeiId()); // imei号码
		map.put("game_id", MCHConstant.getInstance().getGameId()); // 游戏id
		map.put("game_name", MCHConstant.getInstance().getGameName()); // 游戏名
		map.put("promote_id", MCHConstant.getInstance().getPromoteId()); // 渠道id
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount()); // 联运账号
		map.put("is_test", MCHConstant.getInstance().getIsTest()); // 是否测试登录
		map.put("version", MCHConstant.getInstance().getVersion()); // SDK版本号
		map.put("game_ver", MCHConstant.getInstance().getGame_ver()); // 游戏版本号
		// The empty gps_adid set here is replaced further down by the true GPS ad id, since map
		// keys are unique.
		map.put("gps_adid", "");
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		map.put("appid", "6");
		// The true IMEI appears twice, under both idfa and imei.
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());

		MCLog.e(TAG, "fun#ptb_pay params:" + map.keySet());
		return RequestParamUtil.getRequestParamString(map);
	}

	/**
	 * 积分墙数据请求
	 * 
	 * @param handler
	 */
	public void post(Handler handler) {
		// The body is built before the handler is checked, so a null handler still runs
		// getParamStr.
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(getParamStr()));
		} catch (UnsupportedEncodingException e) {
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
			params = null;
		}

		// Both a handler and a body are needed, and either one missing only logs; the log text
		// says url even though the check is on params.
		if (handler != null && params != null) {
			IntegralWallDataRequest request = new IntegralWallDataRequest(
					handler);
			request.post(MCHConstant.getInstance().getIntegralWallDataUrl(),
					params);
		} else {
			MCLog.e(TAG, "fun#post handler is null or url is null");
		}
	}
}
