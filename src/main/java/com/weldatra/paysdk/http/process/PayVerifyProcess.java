/*
 * Builds a map of the external order number, game, promoter, user and device fields, encodes it
 * with RequestParamUtil and posts the result as the raw body to the pay-check URL through a
 * PayVerifyRequest bound to the caller's Handler. Unlike the other posts in this package it does
 * no empty-string check and logs nothing; a null Handler or an encoding failure simply skips the
 * request.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.PayVerifyRequest;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 支付回调验证接口
 * 
 **/
public class PayVerifyProcess {
	private String orderPayNum = "";

	public void setOrderPayNum(String orderPayNum) {
		this.orderPayNum = orderPayNum;
	}

	public void post(Handler handler) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The order number comes from the shared MCHConstant instance, not from this object, so it
		// must be stored there before post runs.
		paramsMap.put("eon_param", MCHConstant.getInstance().getEx_order_number());
		paramsMap.put("client","1");
		paramsMap.put("game_id", MCHConstant.getInstance().getGameId());
		paramsMap.put("user_id", PersonalCenterModel.getInstance().getUserId());
		paramsMap.put("game_name", MCHConstant.getInstance().getGameName());
		paramsMap.put("promote_id", MCHConstant.getInstance().getPromoteId());
		paramsMap.put("promote_account",
				MCHConstant.getInstance().getPromoteAccount());
		paramsMap.put("is_test", MCHConstant.getInstance().getIsTest());
		paramsMap.put("version", MCHConstant.getInstance().getVersion());
		paramsMap.put("imei", MCHConstant.getInstance().getImei());
		
		paramsMap.put("game_ver", MCHConstant.getInstance().getGame_ver());
		paramsMap.put("device_type", MCHConstant.getInstance().getDevice_type());// 硬件型号
		paramsMap.put("os_version",
				MCHConstant.getInstance().getOs_version());// 操作系统版本号
		
		paramsMap.put("network", MCHConstant.getInstance().getNetwork());
		paramsMap.put("opflag", MCHConstant.getInstance().getOpflag());
		paramsMap.put("osdesc", MCHConstant.getInstance().getOsdesc());
		paramsMap.put("os_desc", MCHConstant.getInstance().getOsdesc());
		
		// 用真实设备标识覆盖前面的值
		paramsMap.put("imei", MCHConstant.getInstance().getTrueImeiId());
		paramsMap.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		paramsMap.put("android_id", MCHConstant.getInstance().getAndroidId());

		String signStr = RequestParamUtil.getRequestParamString(paramsMap);

		RequestParams paramsPayVerify = new RequestParams();
		try {
			paramsPayVerify
					.setBodyEntity(new StringEntity(signStr));
		} catch (UnsupportedEncodingException e) {
			// Setting null here is what makes the check below skip the request.
			paramsPayVerify = null;
		}

		// The Handler is checked only after the body is built, so a null Handler still costs the
		// map and encoding work but sends nothing.
		if (handler != null && paramsPayVerify != null) {
			PayVerifyRequest payVerifyRequest = new PayVerifyRequest(handler);
			payVerifyRequest.post(
					MCHConstant.getInstance().getCheckPayUrl(),
					paramsPayVerify);
		}
	}
}
