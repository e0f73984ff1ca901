/*
 * Sends a verification-code login. post gathers the account, code, inviter and device and game
 * data from the shared configuration into a map. It serializes the map and posts it through
 * YZMLoginRequest, which reports to the caller's Handler.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.YZMLoginRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class YZMLoginProcess {
	private static final String TAG = "YZMLoginProcess";
	/**
	 * Static, so setImei on any instance changes the value for every instance; post later
	 * overwrites this map entry with the true IMEI.
	 */
	public static String imei;
	public void setImei(String imei){
		YZMLoginProcess.imei = imei;
	}
	private String account;
	private String code;
	private String inviter;

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void post(Handler handler) {
		// Without a handler there is nobody to notify, so nothing is built or sent.
		if(handler == null){
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", imei);
		map.put("account", account);
		map.put("code", code);
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		// The inviter goes out under the key tg_id.
		map.put("tg_id", inviter);
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		// These later puts replace the imei and gps_adid values added above, because HashMap keeps
		// the last value per key.
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		String postSign = RequestParamUtil.getRequestParamString(map);

		// An empty serialized string ends the call with only a log line.
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}
		RequestParams params = new RequestParams();
		// only the parameter names are logged, the verification code stays out of the log
		MCLog.e(TAG, "fun#post postSign:" + map.keySet().toString());
		try {
			params.setBodyEntity(new StringEntity(postSign));
		} catch (UnsupportedEncodingException e) {
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		if(params != null){
			// The account is handed to the request along with the handler.
			new YZMLoginRequest(handler, account).post(MCHConstant.getInstance().getYzmLoginUrl(), params);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}

}
