package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.LoginRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 账号密码登录
 *
 * Posts account and password to getLoginUrl. The result always comes back as what 1 with a
 * UserLogin (see LoginRequest).
 */
public class LoginProcess {
	private static final String TAG = "LoginProcess";

	private String account;
	private String password;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void post(Handler handler) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		params.put("game_id", MCHConstant.getInstance().getGameId());
		params.put("game_name", MCHConstant.getInstance().getGameName());
		params.put("promote_id", MCHConstant.getInstance().getPromoteId());
		params.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		params.put("is_test", MCHConstant.getInstance().getIsTest());
		params.put("version", MCHConstant.getInstance().getVersion());
		params.put("game_ver", MCHConstant.getInstance().getGame_ver());
		params.put("device_type", MCHConstant.getInstance().getDevice_type());
		params.put("os_version", MCHConstant.getInstance().getOs_version());
		params.put("network", MCHConstant.getInstance().getNetwork());
		params.put("opflag", MCHConstant.getInstance().getOpflag());
		params.put("osdesc", MCHConstant.getInstance().getOsdesc());
		params.put("os_desc", MCHConstant.getInstance().getOsdesc());
		params.put("client", "1");
		params.put("imei", MCHConstant.getInstance().getTrueImeiId());
		params.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		params.put("android_id", MCHConstant.getInstance().getAndroidId());

		String postSign = RequestParamUtil.getRequestParamString(params);
		RequestParams entity = new RequestParams();
		// only the parameter names are logged, the password stays out of the log
		MCLog.e(TAG, "fun#post postSign:" + params.keySet().toString());
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG, "fun#post param is null");
			entity = null;
		} else {
			try {
				entity.setBodyEntity(new StringEntity(postSign));
			} catch (UnsupportedEncodingException e) {
				entity = null;
				MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
			}
		}
		// A null entity is still handed to the request, which reports it as a failed login, so
		// the caller's "登录中" tip is always closed.
		new LoginRequest(handler, account, password).post(MCHConstant.getInstance().getLoginUrl(), entity);
	}
}
