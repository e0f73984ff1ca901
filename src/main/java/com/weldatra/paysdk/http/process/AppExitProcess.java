/*
 * Posts an exit record to the URL from getExitUrl. post returns at once if its Handler is null.
 * Otherwise it builds the same app, channel and device parameters as the other request builders
 * plus the current user id, and sends them as one request body through AppExitRequest; the handler
 * gets the outcome.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.AppExitRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 游戏退出统计
 * 
 *
 */
public class AppExitProcess {
	private static final String TAG = "AppExitProcess";

	/**
	 * The constructor holds no state, and each post call builds its parameters from scratch, so
	 * one instance can be reused.
	 */
	public AppExitProcess() {
	}

	/**
	 * 提交请求，结果回调在handler里面
	 * 
	 * @param handler
	 */
	public void post(Handler handler) {
		if (handler == null) {
			MCLog.e(TAG,"fun#post handler is null");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", MCHConstant.getInstance().getGameId());
		params.put("game_name", MCHConstant.getInstance().getGameName());
		params.put("promote_id", MCHConstant.getInstance().getPromoteId());
		params.put("promote_account",
				MCHConstant.getInstance().getPromoteAccount());
		params.put("is_test", MCHConstant.getInstance().getIsTest());
		params.put("version", MCHConstant.getInstance().getVersion());
		params.put("game_ver", MCHConstant.getInstance().getGame_ver());
		// user_id is read from PersonalCenterModel at the moment post runs, not when this object
		// is made.
		params.put("user_id", PersonalCenterModel.getInstance().getUserId());
		params.put("gps_adid", MCHConstant.getInstance().getAdid());
		params.put("device_type", MCHConstant.getInstance().getDevice_type());
		params.put("os_version", MCHConstant.getInstance().getOs_version());
		params.put("network", MCHConstant.getInstance().getNetwork());
		params.put("opflag", MCHConstant.getInstance().getOpflag());
		params.put("osdesc", MCHConstant.getInstance().getOsdesc());
		params.put("os_desc", MCHConstant.getInstance().getOsdesc());
		params.put("client", "1"); // 1是android

		params.put("imei", MCHConstant.getInstance().getTrueImeiId());
		// gps_adid is put twice, and this second value overwrites the getAdid value above.
		params.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		params.put("android_id", MCHConstant.getInstance().getAndroidId());

		String postSign = RequestParamUtil.getRequestParamString(params);
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}

		RequestParams entity = new RequestParams();
		MCLog.e(TAG, "fun#post postSign:" + params.keySet());
		try {
			entity.setBodyEntity(new StringEntity(postSign));
		} catch (UnsupportedEncodingException e) {
			entity = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		// A failed body build leaves entity null and ends the call with a log line instead of a
		// request.
		if (null != entity) {
			new AppExitRequest(handler).post(MCHConstant.getInstance()
					.getExitUrl(), entity);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}

}
