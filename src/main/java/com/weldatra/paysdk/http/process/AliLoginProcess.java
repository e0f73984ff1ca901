/*
 * Sends a login request carrying an access token and a password. After setToken and setPassword,
 * post returns early if there is no handler. Otherwise it merges both values with app, channel and
 * device values from MCHConstant into one parameter string and gives it, as a request body, to
 * AliLoginRequest together with the password, so the handler receives the result.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.AliLoginRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 账号登录请求类,高度封装
 * 
 */
public class AliLoginProcess {

	private static final String TAG = "AliLoginProcess";

	/**
	 * Both fields stay null until their setters run, and they are sent as they are under the keys
	 * access_token and password.
	 */
	private String token;
	private String password;


	public void setPassword(String password) {
		this.password = password;
	}


	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * 提交登陆请求，完成结果通过handler回调
	 * 
	 *
	 * @param handler
	 *            Handler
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
		params.put("gps_adid", MCHConstant.getInstance().getAdid());
		params.put("device_type", MCHConstant.getInstance().getDevice_type());
		params.put("os_version", MCHConstant.getInstance().getOs_version());
		params.put("access_token", token);
		params.put("password", password);
		params.put("network", MCHConstant.getInstance().getNetwork());
		params.put("opflag", MCHConstant.getInstance().getOpflag());
		params.put("osdesc", MCHConstant.getInstance().getOsdesc());
		params.put("os_desc", MCHConstant.getInstance().getOsdesc());
		params.put("client", "1"); // 1是android

		params.put("imei", MCHConstant.getInstance().getTrueImeiId());
		// This uses the same key as the getAdid put above, and this later value replaces it in the
		// map.
		params.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		params.put("android_id", MCHConstant.getInstance().getAndroidId());

		String postSign = RequestParamUtil.getRequestParamString(params);
		// A null or empty parameter string ends the call here, so no request and no callback
		// follow.
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG,"fun#post param is null");
			return;
		}

		RequestParams entity = new RequestParams();
		// 只记录参数名，避免令牌和密码写入日志
		MCLog.e(TAG,"fun#post postSign:" + params.keySet().toString());
		try {
			entity.setBodyEntity(new StringEntity(postSign));
		} catch (UnsupportedEncodingException e) {
			entity = null;
			MCLog.e(TAG,"fun#post UnsupportedEncodingException:" + e);
		}
		if (null != entity) {
			// The password goes to AliLoginRequest as its own argument as well as inside the body.
			new AliLoginRequest(handler).post(MCHConstant
					.getInstance().getAliLoginUrl(), password, entity);
		} else {
			MCLog.e(TAG,"fun#post RequestParams is null");
		}
	}
}
