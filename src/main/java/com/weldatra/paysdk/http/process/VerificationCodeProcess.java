/*
 * Asks for an SMS code by posting phone and type, plus game and device fields read from
 * MCHConstant, through VerificationCodeRequest, which reports on the Handler. Set phone, and type
 * for the find-password case, before calling post. The map becomes one body string via
 * RequestParamUtil.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.VerificationCodeRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 获取手机验证码
 *
 * Asks the server to send an SMS code to phone. type "1" is the find-password code; unset (null,
 * not sent) is the registration code. The result comes back as what 49 with a VerifyCode or 50
 * with a String.
 */
public class VerificationCodeProcess {
	private static final String TAG = "VerificationCodeProcess";

	private Context context;
	private String phone;
	private String type;

	public VerificationCodeProcess(Context context) {
		this.context = context;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Any string is stored as given; this class does not compare it with "1" or check it in any
	 * other way.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A null handler means a log line and an early return, with neither 49 nor 50 posted.
	 */
	public void post(Handler handler) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// phone is sent as set, with no check of its format or emptiness here, so an empty number
		// still produces a request.
		map.put("phone", phone);
		map.put("type", type);
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		String postSign = RequestParamUtil.getRequestParamString(map);

		RequestParams params = new RequestParams();
		// Only the parameter names are logged, so the phone number stays out of the log.
		MCLog.e(TAG, "fun#post postSign:" + map.keySet());
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG, "fun#post param is null");
			params = null;
		} else {
			try {
				// StringEntity(String) encodes with ISO-8859-1, the HttpCore default.
				params.setBodyEntity(new StringEntity(postSign));
			} catch (UnsupportedEncodingException e) {
				params = null;
				MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
			}
		}
		// Null params are reported by the request as what 50.
		new VerificationCodeRequest(handler).post(MCHConstant.getInstance().getVerificationCodeUrl(), params);
	}
}
