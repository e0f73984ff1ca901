/*
 * Sends an automatic login request built from a stored account, auto-login token and login time.
 * Callers set those three values, then call post, which returns early on a null handler. Otherwise
 * post merges them with app, channel and device values from MCHConstant into one parameter string
 * and passes that body to AliLoginAutoRequest, which reports back through the handler.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.AliLoginAutoRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class AliLoginAutoProcess {
	private static final String TAG = "AliLoginAutoProcess";

	private String account;
	private String auto_login_token;
	private String login_time;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}

	public void setAuto_login_token(String auto_login_token) {
		this.auto_login_token = auto_login_token;
	}

	public void post(Handler handler) {
		// The handler is checked first, so when no one can receive the result, no parameters are
		// built and nothing beyond this line is logged.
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
		params.put("auto_login_token", auto_login_token);
		params.put("account", account);
		params.put("login_time", login_time);
		params.put("network", MCHConstant.getInstance().getNetwork());
		params.put("opflag", MCHConstant.getInstance().getOpflag());
		params.put("osdesc", MCHConstant.getInstance().getOsdesc());
		params.put("os_desc", MCHConstant.getInstance().getOsdesc());
		params.put("client", "1"); // 1是android

		params.put("imei", MCHConstant.getInstance().getTrueImeiId());
		// The map keeps one value per key, so this put replaces the getAdid value stored under
		// gps_adid earlier, and the request carries only the getTrueGPSAdid value.
		params.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		params.put("android_id", MCHConstant.getInstance().getAndroidId());

		String postSign = RequestParamUtil.getRequestParamString(params);
		// TextUtils.isEmpty is true for both null and an empty string, so either one stops the
		// request before any body is made.
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG,"fun#post param is null");
			return;
		}

		RequestParams entity = new RequestParams();
		// 只记录参数名，避免登录令牌写入日志
		MCLog.e(TAG,"fun#post postSign:" + params.keySet().toString());
		try {
			entity.setBodyEntity(new StringEntity(postSign));
		} catch (UnsupportedEncodingException e) {
			entity = null;
			MCLog.e(TAG,"fun#post UnsupportedEncodingException:" + e);
		}
		// entity is null only when the StringEntity constructor threw, so this branch skips
		// sending rather than posting without a body.
		if (null != entity) {
			new AliLoginAutoRequest(handler).post(MCHConstant
					.getInstance().getAliLoginAutoUrl(), entity);
		} else {
			MCLog.e(TAG,"fun#post RequestParams is null");
		}
	}

}
