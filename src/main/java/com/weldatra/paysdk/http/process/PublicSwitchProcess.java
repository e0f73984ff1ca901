/*
 * Posts the shared game, promoter and device fields to the public-switch URL and leaves the reply
 * to a PublicSwitchRequest holding the caller's Handler. The Context given to the constructor is
 * used only to read the device IMEI through Core on each post. No user id is sent, so this call
 * does not depend on a logged-in user. Failures before the request (null Handler, empty body
 * string, encoding error) are logged and end the call with no message to the Handler.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.PublicSwitchRequest;
import com.weldatra.paysdk.utils.Core;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 公共信息接口
 * 
 */
public class PublicSwitchProcess extends BaseProcess {

	private static final String TAG = "PublicSwitchProcess";
	/**
	 * Kept for the object's lifetime; a new Core is created from it on every post.
	 */
	private Context context;
	
	public PublicSwitchProcess(Context context) {
		this.context = context;
	}

	@Override
	public String getParamStr() {
		// Returns null; the body is assembled inside post.
		return null;
	}

	@Override
	public void post(Handler handler) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		// Both this IMEI and the empty gps_adid below are replaced by the later puts under the
		// same keys, so only those later values reach the body.
		paramsMap.put("imei", new Core(context).getIMEI());
		paramsMap.put("game_id", MCHConstant.getInstance().getGameId());
		paramsMap.put("game_name", MCHConstant.getInstance().getGameName());
		paramsMap.put("promote_id", MCHConstant.getInstance().getPromoteId());
		paramsMap.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		paramsMap.put("is_test", MCHConstant.getInstance().getIsTest());
		paramsMap.put("version", MCHConstant.getInstance().getVersion());
		
		paramsMap.put("game_ver",MCHConstant.getInstance().getGame_ver());
		paramsMap.put("gps_adid","");
		paramsMap.put("device_type", MCHConstant.getInstance().getDevice_type());// 硬件型号
		paramsMap.put("os_version", MCHConstant.getInstance().getOs_version());// 操作系统版本号
		paramsMap.put("network", MCHConstant.getInstance().getNetwork());
		
		paramsMap.put("opflag", MCHConstant.getInstance().getOpflag());
		paramsMap.put("osdesc",MCHConstant.getInstance().getOsdesc());
		paramsMap.put("os_desc",MCHConstant.getInstance().getOsdesc());
		paramsMap.put("client","1");
		
		// 用真实设备标识覆盖前面的值
		paramsMap.put("imei", MCHConstant.getInstance().getTrueImeiId());
		paramsMap.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		paramsMap.put("android_id", MCHConstant.getInstance().getAndroidId());
		
		MCLog.e(TAG, "promote_id="+MCHConstant.getInstance().getPromoteId()+";promote_account="+MCHConstant.getInstance().getPromoteAccount());
		
		String paramsStr = RequestParamUtil.getRequestParamString(paramsMap);
		// Stops before building RequestParams when the encoded string is null or empty.
		if (TextUtils.isEmpty(paramsStr)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}
		
		RequestParams publicSwitchParam = new RequestParams();
		MCLog.e(TAG, "fun#post postSign:" + paramsMap.keySet());
		try {
			publicSwitchParam.setBodyEntity(new StringEntity(paramsStr));
		} catch (UnsupportedEncodingException e) {
			// Setting null sends control to the else branch, so an encoding failure logs instead
			// of posting.
			publicSwitchParam = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		
		if (publicSwitchParam != null) {
			PublicSwitchRequest publicSwitchRequest = new PublicSwitchRequest(handler);
			publicSwitchRequest.post(MCHConstant.getInstance().getPublic_switchurl(), publicSwitchParam);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}

}
