/*
 * Posts the current user id from PersonalCenterModel together with the shared game, channel and
 * device fields from MCHConstant to the ID card check URL, using a CheckIdcardRequest that reports
 * to the caller's handler. post builds the map, encodes it with RequestParamUtil and wraps it in a
 * body; getParamStr returns null.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.CheckIdcardRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class CheckIdcardProcess extends BaseProcess{
	
	private static final String TAG = "CheckIdcardProcess";
	private String pay_amount;

	public String getPay_amount() {
		return pay_amount;
	}

	public void setPay_amount(String pay_amount) {
		this.pay_amount = pay_amount;
	}

	@Override
	public String getParamStr() {
		// Returns null; post assembles its own parameters.
		return null;
	}
	
	
	@Override
	public void post(Handler handler){
		// A null handler ends the call before anything is built.
		if(null == handler){
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// This imei value is overwritten further down by getTrueImeiId, so it never reaches the
		// body.
		map.put("imei", MCHConstant.getInstance().getImei());
		map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
		map.put("promote_id", MCHConstant.getInstance().getPromoteId());
		map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
		map.put("version", MCHConstant.getInstance().getVersion());
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		map.put("game_ver", MCHConstant.getInstance().getGame_ver());
		map.put("gps_adid", MCHConstant.getInstance().getAdid());
		map.put("device_type", MCHConstant.getInstance().getDevice_type());
		map.put("os_version", MCHConstant.getInstance().getOs_version());
		map.put("network", MCHConstant.getInstance().getNetwork());
		map.put("opflag", MCHConstant.getInstance().getOpflag());
		map.put("osdesc", MCHConstant.getInstance().getOsdesc());
		map.put("os_desc", MCHConstant.getInstance().getOsdesc());
		map.put("client", "1");
		// Overrides the imei put at the top from getImei; the gps_adid on the next line likewise
		// replaces the getAdid value, so the true IMEI and GPS ad id are what get sent.
		map.put("imei", MCHConstant.getInstance().getTrueImeiId());
		map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		map.put("android_id", MCHConstant.getInstance().getAndroidId());
		// Writes the key set to the Android log under the tag ym, in addition to the MCLog calls.
		Log.i("ym", map.keySet().toString());
		MCLog.e("packll", "promote_id="+MCHConstant.getInstance().getPromoteId()+";promote_account="+MCHConstant.getInstance().getPromoteAccount());
		String paramStr = RequestParamUtil.getRequestParamString(map);
		// Null or empty output from RequestParamUtil stops the call.
		if(TextUtils.isEmpty(paramStr)){
			MCLog.e(TAG, "fun#post param is null");
			return;
		}
		RequestParams params = new RequestParams();
		MCLog.e(TAG, "fun#post postSign:" + map.keySet());
		try {
			// If the body cannot be built, params becomes null and the send below is skipped.
			params.setBodyEntity(new StringEntity(paramStr));
		} catch (UnsupportedEncodingException e) {
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		if(null != params){
			CheckIdcardRequest request = new CheckIdcardRequest(handler);
			request.post(MCHConstant.getInstance().getCheckIdcardsUrl(), params);
		}else{
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}
}
