/*
 * Gathers game, promoter, device and user fields plus the payment amount into one map, turns it
 * into a string with RequestParamUtil and posts that string as the raw body to the pay-switch URL.
 * The caller sets the amount with setPay_amount before post, since post reads the field directly.
 * The reply is not handled here: post passes the caller's Handler to a PaySwitchRequest, which
 * receives the response. Each early exit (null handler, empty string, encoding failure) logs and
 * sends nothing, so the Handler then gets no message from this class.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.PaySwitchRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 支付开关接口
 * 
 */
public class PaySwitchProcess extends BaseProcess {

	private static final String TAG = "PaySwitchProcess";
	
	/**
	 * 支付金额，作为 share_param 上传
	 */
	private String pay_amount;
	
	
	public String getPay_amount() {
		return pay_amount;
	}


	public void setPay_amount(String pay_amount) {
		this.pay_amount = pay_amount;
	}


	@Override
	public String getParamStr() {
		// Returns null; post builds its own body rather than using this string.
		return null;
	}


	@Override
	public void post(Handler handler) {
		// The Handler is the only route for the response, so without it the map is not even built.
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}
		
		// HashMap keeps one value per key, so for a key put twice the later put decides what is
		// sent; the true-identifier puts below must stay after the first ones.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("imei", MCHConstant.getInstance().getImei());
		paramsMap.put("game_id", MCHConstant.getInstance().getGameId());
		paramsMap.put("game_name", MCHConstant.getInstance().getGameName());
		paramsMap.put("promote_id", MCHConstant.getInstance().getPromoteId());
		paramsMap.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
		paramsMap.put("is_test", MCHConstant.getInstance().getIsTest());
		paramsMap.put("version", MCHConstant.getInstance().getVersion());
		paramsMap.put("user_id", PersonalCenterModel.getInstance().getUserId());
		paramsMap.put("game_ver",MCHConstant.getInstance().getGame_ver());
		paramsMap.put("gps_adid", MCHConstant.getInstance().getAdid());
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
		
		// If setPay_amount was never called, the map holds null under share_param.
		paramsMap.put("share_param", pay_amount);
		MCLog.e("packll", "promote_id="+MCHConstant.getInstance().getPromoteId()+";promote_account="+MCHConstant.getInstance().getPromoteAccount());
		
		String paramsStr = RequestParamUtil.getRequestParamString(paramsMap);
		if (TextUtils.isEmpty(paramsStr)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}
		
		RequestParams paramsPay = new RequestParams();
		MCLog.e(TAG, "fun#post postSign:" + paramsMap.keySet());
		try {
			paramsPay.setBodyEntity(new StringEntity(paramsStr));
		} catch (UnsupportedEncodingException e) {
			// Nulling the params sends control to the else branch below, so an encoding failure
			// ends in a log line instead of a request.
			paramsPay = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}
		
		if (paramsPay != null) {
			PaySwitchRequest paySwitchRequest = new PaySwitchRequest(handler);
			paySwitchRequest.post(MCHConstant.getInstance().getPay_switchurl(), paramsPay);
		} else {
			MCLog.e(TAG, "fun#post RequestParams is null");
		}
	}

}
