/*
 * Posts the common game, promoter and device fields to the URL from getQqGroupUrl; a
 * QQGroupRequest holding the caller's Handler takes the reply. The body is the string
 * RequestParamUtil builds from the map, and any failure before sending is logged and ends the
 * call. Unlike the pay-switch and public-switch posts it sends osdesc without the second os_desc
 * key, and it sends no user id.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.QQGroupRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 获取QQ群信息
 * 
 */
public class QQGroupProcess extends BaseProcess {

	private static final String TAG = "QQGroupProcess";

	@Override
	public String getParamStr() {
		// Returns null; post builds and sends its own body.
		return null;
	}

	@Override
	public void post(Handler handler) {
		// Returning here avoids building a body whose response would have nowhere to go.
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("imei", MCHConstant.getInstance().getImei());
		paramsMap.put("game_id", MCHConstant.getInstance().getGameId());
		paramsMap.put("game_name", MCHConstant.getInstance().getGameName());
		paramsMap.put("promote_id", MCHConstant.getInstance().getPromoteId());
		paramsMap.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		paramsMap.put("is_test", MCHConstant.getInstance().getIsTest());
		paramsMap.put("version", MCHConstant.getInstance().getVersion());
		
		paramsMap.put("game_ver",MCHConstant.getInstance().getGame_ver());
		// Empty only until the later gps_adid put replaces it, since HashMap keeps one value per
		// key.
		paramsMap.put("gps_adid","");
		paramsMap.put("device_type", MCHConstant.getInstance().getDevice_type());// 硬件型号
		paramsMap.put("os_version", MCHConstant.getInstance().getOs_version());// 操作系统版本号
		paramsMap.put("network", MCHConstant.getInstance().getNetwork());
		
		paramsMap.put("opflag", MCHConstant.getInstance().getOpflag());
		paramsMap.put("osdesc",MCHConstant.getInstance().getOsdesc());
		paramsMap.put("client","1");
		
		// 用真实设备标识覆盖前面的值
		paramsMap.put("imei", MCHConstant.getInstance().getTrueImeiId());
		paramsMap.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		paramsMap.put("android_id", MCHConstant.getInstance().getAndroidId());
		
		String paramsStr = RequestParamUtil.getRequestParamString(paramsMap);
		// An empty string ends the call before any RequestParams is created.
		if (TextUtils.isEmpty(paramsStr)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}
		
		RequestParams qqGroupParam = new RequestParams();
		MCLog.e(TAG, "fun#post postSign:" + paramsMap.keySet());
		try {
			qqGroupParam.setBodyEntity(new StringEntity(paramsStr));
		} catch (UnsupportedEncodingException e) {
			// The null routes control to the else branch, so nothing is posted.
			qqGroupParam = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		
		if (qqGroupParam != null) {
			QQGroupRequest qqGroupRequest = new QQGroupRequest(handler);
			qqGroupRequest.post(MCHConstant.getInstance().getQqGroupUrl(), qqGroupParam);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}

}
