/*
 * Builds a form of game, channel and device fields from the shared MCHConstant and
 * PersonalCenterModel singletons, encodes it with RequestParamUtil into a request body, and hands
 * it to a CenterAdRequest bound to the caller's handler, aimed at the center ad URL. Reply
 * handling is left to that request object. getParamStr, required by BaseProcess, returns null here
 * because post assembles its own parameter map.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.CenterAdRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class CenterAdProcess extends BaseProcess {

	private static final String TAG = "CenterAdProcess";
	
	@Override
    public void post(Handler handler) {
		// Without a handler there is nowhere to deliver the reply, so no map is built and no
		// request is sent.
		if(null == handler){
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
        map.put("game_id", MCHConstant.getInstance().getGameId());
		map.put("game_name", MCHConstant.getInstance().getGameName());
        map.put("promote_id", MCHConstant.getInstance().getPromoteId());
        map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		map.put("is_test", MCHConstant.getInstance().getIsTest());
        map.put("version", MCHConstant.getInstance().getVersion());
        map.put("game_ver", MCHConstant.getInstance().getGame_ver());
        map.put("user_id", PersonalCenterModel.getInstance().getUserId());
        map.put("gps_adid", MCHConstant.getInstance().getAdid());
        map.put("network", MCHConstant.getInstance().getNetwork());
        map.put("opflag", MCHConstant.getInstance().getOpflag());
        map.put("osdesc", MCHConstant.getInstance().getOsdesc());
        // The same OS description goes out under both osdesc and os_desc.
        map.put("os_desc", MCHConstant.getInstance().getOsdesc());
        map.put("client", "1");
        map.put("imei", MCHConstant.getInstance().getTrueImeiId());
        // This second put replaces the gps_adid set above, since a HashMap keeps one value per
        // key, so the body carries getTrueGPSAdid rather than getAdid.
        map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
        map.put("android_id", MCHConstant.getInstance().getAndroidId());
		String paramStr = RequestParamUtil.getRequestParamString(map);
		// TextUtils.isEmpty is true for null as well as for an empty string, so either result from
		// RequestParamUtil stops the call before any request object exists.
		if(TextUtils.isEmpty(paramStr)){
			MCLog.e(TAG, "fun#post param is null");
			return;
		}
		RequestParams params = new RequestParams();
		MCLog.e(TAG, "fun#post postSign:" + map.keySet());
		try {
			// StringEntity declares UnsupportedEncodingException; catching it sets params to null,
			// which the check below uses to skip the send.
			params.setBodyEntity(new StringEntity(paramStr));
		} catch (UnsupportedEncodingException e) {
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		if(null != params){
			CenterAdRequest request = new CenterAdRequest(handler);
			request.post(MCHConstant.getInstance().getCenterAdUrl(), params);
		}else{
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
    }

	@Override
	public String getParamStr() {
		// Returns null; post does not call this method.
		return null;
	}
}
