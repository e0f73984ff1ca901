/*
 * Builds the find-password form and hands it to ForgmentPasswordRequest, which reports the outcome
 * on the given Handler. The caller sets phone, newPassword, vcode and id first, then calls post.
 * The game and device fields are read from the MCHConstant singleton when post runs, not when the
 * setters run. The map is turned into one body string by RequestParamUtil and sent as the request
 * entity.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.ForgmentPasswordRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 找回密码
 *
 * Sets a new password for phone (the account's bound phone, or the account name typed in the
 * find-password dialog) with the SMS code vcode. The result comes back as what 32 or 33, each with
 * a String.
 */
public class ForgmentPasswordProcess {
	private static final String TAG = "ForgmentPasswordProcess";

	private Context context;
	private String phone;
	private String newPassword;
	private String vcode;
	private String id;

	public ForgmentPasswordProcess(Context context) {
		this.context = context;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * With a null handler this only logs and returns, so neither 32 nor 33 is posted and the
	 * caller sees no result at all.
	 */
	public void post(Handler handler) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		// Fields that were never set go into the map as null values; what is sent for them is left
		// to RequestParamUtil.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("password", newPassword);
		map.put("code", vcode);
		map.put("id", id);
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
		// The same getOsdesc value is sent under both osdesc and os_desc, so a change to one key
		// should be made to the other as well.
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		// An empty or null result here is treated below as a failed build, and no body is sent.
		String postSign = RequestParamUtil.getRequestParamString(map);

		RequestParams params = new RequestParams();
		// only the parameter names are logged, the new password stays out of the log
		MCLog.e(TAG, "fun#post postSign:" + map.keySet().toString());
		if (TextUtils.isEmpty(postSign)) {
			MCLog.e(TAG, "fun#post param is null");
			params = null;
		} else {
			try {
				// StringEntity(String) encodes with ISO-8859-1, the HttpCore default, so
				// characters outside that set cannot travel as they are.
				params.setBodyEntity(new StringEntity(postSign));
			} catch (UnsupportedEncodingException e) {
				params = null;
				MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
			}
		}
		// Null params are reported by the request as what 33.
		new ForgmentPasswordRequest(handler).post(MCHConstant.getInstance().getForgmentPasswordUrl(), params);
	}
}
