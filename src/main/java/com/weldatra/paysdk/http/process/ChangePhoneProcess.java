/*
 * Sends a request to replace the account's phone number. Callers set the old and new numbers with
 * their verification codes through the setters, then call post. post adds the user id and the
 * shared game, channel and device fields, encodes them into a body and passes it to a
 * ChangePhoneRequest aimed at the change URL. The new number is also handed to that request
 * object. The four fields persist on the instance, so a reused instance sends whatever values were
 * last set.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.ChangePhoneRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ChangePhoneProcess {

	private static final String TAG = "UnBindPhoneProcess";
	
	/**
	 * Fields never set stay null and are put into the map as null values; how they appear in the
	 * body depends on RequestParamUtil.
	 */
	private String old_phone;
	private String old_phone_code;
	private String new_phone;
	private String new_phone_code;
	
	
	public void post(Handler handler){
		// A null handler ends the call before any field is read or any request is built.
		if(null == handler){
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("old_phone", old_phone);
		map.put("old_phone_code", old_phone_code);
		map.put("new_phone", new_phone);
		map.put("new_phone_code", new_phone_code);
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		// The same OS description is sent under both osdesc and os_desc.
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		// Overrides the gps_adid put earlier from getAdid, so getTrueGPSAdid is the value actually
		// sent.
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		map.put("client", "1");
		String paramStr = RequestParamUtil.getRequestParamString(map);
		// Null or empty encoded parameters abort the call without contacting the server.
		if(TextUtils.isEmpty(paramStr)){
			MCLog.e(TAG, "fun#post param is null");
			return;
		}
		RequestParams params = new RequestParams();
		MCLog.e(TAG, "fun#post postSign:" + map.keySet());
		try {
			// If the body cannot be built, the catch sets params to null and the send below is
			// skipped.
			params.setBodyEntity(new StringEntity(paramStr));
		} catch (UnsupportedEncodingException e) {
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		if(null != params){
			// Besides the handler, the request object receives new_phone directly, not only inside
			// the encoded body.
			ChangePhoneRequest request = new ChangePhoneRequest(handler,new_phone);
			request.post(MCHConstant.getInstance().getChangeUrl(), params);
		}else{
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}
	
	public String getOld_phone() {
		return old_phone;
	}

	public void setOld_phone(String old_phone) {
		this.old_phone = old_phone;
	}

	public String getOld_phone_code() {
		return old_phone_code;
	}
	
	public void setOld_phone_code(String old_phone_code) {
		this.old_phone_code = old_phone_code;
	}

	public String getNew_phone() {
		return new_phone;
	}

	public void setNew_phone(String new_phone) {
		this.new_phone = new_phone;
	}

	public String getNew_phone_code() {
		return new_phone_code;
	}
	
	public void setNew_phone_code(String new_phone_code) {
		this.new_phone_code = new_phone_code;
	}
}
