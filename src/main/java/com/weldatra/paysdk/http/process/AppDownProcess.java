/*
 * Posts a page-one request with the current user id to the URL from getDownloadUrl through
 * AppDownloadRequest. post needs a non-null handler and gathers app, channel and device values
 * from MCHConstant plus the user id from PersonalCenterModel. It builds one parameter string from
 * them, sends it as the request body and gets the result back through the handler.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.AppDownloadRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class AppDownProcess {
	/**
	 * Log lines from this class carry this tag, so search logs by it rather than by the class
	 * name.
	 */
	private static final String TAG = "HuoDongProcess";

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
		// page is fixed at 1 and there is no setter, so every call asks for the same page.
		params.put("page", "1");
		// The user id is read from PersonalCenterModel when post runs, and this class does not
		// check that it is set.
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
		params.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		params.put("android_id", MCHConstant.getInstance().getAndroidId());

		String postSign = RequestParamUtil.getRequestParamString(params);
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG,"fun#post param is null");
			return;
		}

		RequestParams entity = new RequestParams();
		MCLog.e(TAG,"fun#post postSign:" + params.keySet());
		try {
			entity.setBodyEntity(new StringEntity(postSign));
		} catch (UnsupportedEncodingException e) {
			entity = null;
			MCLog.e(TAG,"fun#post UnsupportedEncodingException:" + e);
		}
		// Sending happens only when the body was built; an encoding failure is logged and the
		// handler gets nothing.
		if (null != entity) {
			new AppDownloadRequest(handler).post(MCHConstant
					.getInstance().getDownloadUrl(), entity);
		} else {
			MCLog.e(TAG,"fun#post RequestParams is null");
		}
	}
}
