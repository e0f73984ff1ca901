/*
 * Requests the first page of the gift pack list for the current user. post collects game,
 * promotion, device and user fields from the MCHConstant and PersonalCenterModel singletons into a
 * map and joins them into a body string with RequestParamUtil. A GiftsRequest bound to the
 * caller's Handler posts that string to the gift-list URL. The page number is fixed at "1", so
 * this class cannot ask for any later page.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.GiftsRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 礼包列表
 * 
 */
public class GiftsProcess extends BaseProcess {
	private static final String TAG = "GiftsProcess";

	@Override
	public String getParamStr() {
		return null;
	}

	/**
	 * Returns at once, only logging, when handler is null; no request is made and nothing is
	 * reported back.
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
		map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("page", "1");
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		// The same OS description is sent under both osdesc and os_desc.
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		// These puts overwrite the earlier imei and gps_adid entries, because map keys are unique;
		// the true IMEI and GPS ad id win.
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());

		final String postSign = RequestParamUtil.getRequestParamString(map);
		// An empty joined string stops the call before any request is built.
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}

		RequestParams params = new RequestParams();
		MCLog.e(TAG, "fun#post postSign:" + map.keySet());
		try {
			params.setBodyEntity(new StringEntity(postSign));
		} catch (UnsupportedEncodingException e) {
			// A null params value makes the branch below log instead of posting.
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}

		if (params != null) {
			GiftsRequest request = new GiftsRequest(handler);
			request.post(MCHConstant.getInstance().getGiftsUrl(), params);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}
}
