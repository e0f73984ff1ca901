/*
 * Sends the request that claims one gift pack for the current user. post copies game, promotion,
 * device and user fields from the MCHConstant and PersonalCenterModel singletons into a map. It
 * joins them into one body string with RequestParamUtil and wraps that as a StringEntity. A
 * GiftsGetRequest bound to the caller's Handler then posts it to the gift-claim URL. The gift is
 * picked by MCHConstant's gift id, so that value has to be set before post is called.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.GiftsGetRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 领取礼包
 * 
 */
public class GiftsGetProcess extends BaseProcess {
	private static final String TAG = "GiftsGetProcess";

	@Override
	public String getParamStr() {
		return null;
	}

	/**
	 * With a null handler the method only logs and returns, so no request is sent and no result
	 * ever arrives.
	 */
	public void post(Handler handler) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", MCHConstant.getInstance().getImei());
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance()
				.getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("gift_id", MCHConstant.getInstance().getGiftId());
		map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		// A HashMap keeps one value per key, so these puts replace the imei and gps_adid values
		// set above, and the body carries the true IMEI and GPS ad id.
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());

		final String postSign = RequestParamUtil.getRequestParamString(map);
		// A null or empty body string ends the call with no request and no message to the handler.
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}

		RequestParams params = new RequestParams();
		// Only the key names are logged, not their values.
		MCLog.e(TAG, "fun#post postSign:" + map.keySet());
		try {
			params.setBodyEntity(new StringEntity(postSign));
		} catch (UnsupportedEncodingException e) {
			// Clearing params sends the failure to the logging branch below instead of posting a
			// request with no body.
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}

		if (params != null) {
			GiftsGetRequest request = new GiftsGetRequest(handler);
			request.post(MCHConstant.getInstance().getGiftGetUrl(), params);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}
}
