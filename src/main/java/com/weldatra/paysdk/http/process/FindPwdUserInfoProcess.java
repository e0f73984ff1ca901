/*
 * Looks up user info for password recovery. setType and setAccount choose whose record is asked
 * for, getParamStr turns them and the shared game, channel and device fields into an encoded
 * string, and post wraps that in a body and sends it through a FindPwdUserInfoRequest to the old
 * user info URL, with replies going to the caller's handler. Type "0" uses the logged-in user id
 * from PersonalCenterModel, while "1" uses the account set by setAccount.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.FindPwdUserInfoRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class FindPwdUserInfoProcess {
	
	private static final String TAG = "UserInfoProcess";
	private String account;
	private String type;
	
	private String getParamStr() {
		Map<String, String> map = new HashMap<String, String>();
		// For type "0" or "1" user_id is filled as described; any other type, including null,
		// leaves the user_id key out of the map entirely.
		if ("0".equals(type)) {
			map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		} else if ("1".equals(type)) {
			map.put("user_id", account);
		}
		MCLog.e(TAG, "TYPE"+type);
		// type is put as given, so a null type goes in as a null value.
		map.put("type", type);
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("imei", MCHConstant.getInstance().getImei());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		// Overrides the imei put earlier from getImei; gps_adid on the next line likewise replaces
		// the getAdid value.
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		MCLog.e(TAG, "fun#ptb_pay params:" + map.keySet());
		return RequestParamUtil.getRequestParamString(map);
	}
	
	public void post(Handler handler) {
		RequestParams params = new RequestParams();
		try {
			// getParamStr runs here, so the body reflects type and account as set at the moment
			// post is called.
			params.setBodyEntity(new StringEntity(getParamStr()));
		} catch (UnsupportedEncodingException e) {
			MCLog.e(TAG, "fun#ptb_pay UnsupportedEncodingException:" + e);
			params = null;
		}
		// Only the handler decides whether a request is sent, and it is checked after the body has
		// been built.
		if (null != handler ) {
			FindPwdUserInfoRequest request = new FindPwdUserInfoRequest(handler);
			request.post(MCHConstant.getInstance().getOldUserInfoUrl(), params);
		}else {
			MCLog.e(TAG, "fun#post handler is null or url is null");
		}
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public void setType(String type) {
		this.type = type;
	}
}
