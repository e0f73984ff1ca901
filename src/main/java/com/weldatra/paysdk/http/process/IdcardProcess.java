/*
 * Submits real-name verification for the current user. The caller must set realname and creditno
 * through the setters before post. post puts them into a map with game, promotion and device
 * fields, with the user id read from MCHConstant. The map is joined into a body string, wrapped as
 * a StringEntity and posted by an IDcardRequest, which reports back through the given Handler. Any
 * early exit, such as a null handler, an empty body or an encoding failure, only logs.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.IDcardRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 实名认证
 * 
 */
public class IdcardProcess extends BaseProcess {
	private static final String TAG = "IdcardProcess";
	/**
	 * Stays null until setRealname is called; post copies whatever value is held at call time.
	 */
	private String realname;
	private String creditno;

	@Override
	public String getParamStr() {
		return null;
	}

	public void post(Handler handler) {
		// No request is made without a handler, because the result could not be delivered.
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", MCHConstant.getInstance().getImei());
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		// This user id comes from MCHConstant, not from PersonalCenterModel as in the gift
		// requests.
		map.put("user_id", MCHConstant.getInstance().getUserId());
		map.put("realname", realname);
		// creditno is sent as set, with no format or length check here.
		map.put("creditno", creditno);
		map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		// These puts replace the imei and gps_adid entries above, so the true IMEI and GPS ad id
		// are sent.
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		
		final String postSign = RequestParamUtil.getRequestParamString(map);
		// An empty joined string ends the call with no request and no message.
		if(TextUtils.isEmpty(postSign)){
			MCLog.e(TAG, "fun#post param is null");
			return ;
		}
		
		RequestParams params = new RequestParams();
		MCLog.e(TAG, "fun#post postSign:" + map.keySet());
		try {
			params.setBodyEntity(new StringEntity(postSign));
		} catch (UnsupportedEncodingException e) {
			// Nulling params sends control to the logging branch instead of posting.
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}

		if (params != null) {
			IDcardRequest request = new IDcardRequest(handler);
			request.post(MCHConstant.getInstance().getIdcard(), params);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getCreditno() {
		return creditno;
	}

	public void setCreditno(String creditno) {
		this.creditno = creditno;
	}
}
