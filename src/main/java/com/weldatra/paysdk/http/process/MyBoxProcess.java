/*
 * Posts the "my box" request. post collects game, promoter, device and user fields into a map and
 * serialises it through RequestParamUtil. That string becomes the body of a POST that MyBoxRequest
 * sends to the box URL, and the caller's Handler receives the reply through that request. It
 * overrides BaseProcess's post and getParamStr. Problems before sending, such as a null handler,
 * an empty parameter string or an encoding failure, are only logged, and the handler is never
 * told.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.MyBoxRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 我的盒子接口
 *
 */
public class MyBoxProcess extends BaseProcess {
	private static final String TAG = "MyBoxProcess";

	public MyBoxProcess() {
	}

	@Override
	public void post(Handler handler) {
		if (handler == null) {
			MCLog.e(TAG, "fun#post handler is null");
			return;
		}

		Map<String, String> m = new HashMap<String, String>();

		// The second puts of imei and gps_adid below overwrite these entries. The true IMEI and
		// true GPS advertising id are the values that get sent.
		m.put("imei", MCHConstant.getInstance().getImei());
		m.put("game_id", MCHConstant.getInstance().getGameId());
		m.put("game_name", MCHConstant.getInstance().getGameName());
		m.put("promote_id", MCHConstant.getInstance().getPromoteId());
		m.put("promote_account", MCHConstant.getInstance()
				.getPromoteAccount());
		m.put("is_test", MCHConstant.getInstance().getIsTest());
		m.put("version", MCHConstant.getInstance().getVersion());
		m.put("game_ver", MCHConstant.getInstance().getGame_ver());
		// The page is always "1".
		m.put("page", "1");
		m.put("user_id", PersonalCenterModel.getInstance().getUserId());
		m.put("gps_adid", MCHConstant.getInstance().getAdid());
		m.put("device_type", MCHConstant.getInstance().getDevice_type());
		m.put("os_version", MCHConstant.getInstance().getOs_version());
		m.put("network", MCHConstant.getInstance().getNetwork());
		m.put("opflag", MCHConstant.getInstance().getOpflag());
		m.put("osdesc", MCHConstant.getInstance().getOsdesc());

		m.put("client", "1");
		m.put("imei", MCHConstant.getInstance().getTrueImeiId());
		m.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
		m.put("android_id", MCHConstant.getInstance().getAndroidId());

		// The serialised string is the whole request body. When it is empty, nothing is posted.
		String requestString = RequestParamUtil.getRequestParamString(m);
		if (TextUtils.isEmpty(requestString)) {
			MCLog.e(TAG, "fun#post param is null");
			return;
		}

		RequestParams params = new RequestParams();
		// The full map, including device identifiers, is written to the log at error level.
		MCLog.e(TAG, "fun#post postSign:" + m.toString());

		try {
			params.setBodyEntity(new StringEntity(requestString));
		} catch (UnsupportedEncodingException e) {
			// A null params makes the final branch log the failure instead of posting.
			params = null;
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
		}

		if (params != null)
            new MyBoxRequest(handler)
                    .post(MCHConstant.getInstance().getMyBoxUrl(), params);
        else
			MCLog.e(TAG, "fun#post RequestParams is null");
	}

	/**
	 * Returns null, and post builds its body without calling this method.
	 */
	@Override
	public String getParamStr() {
		return null;
	}

}
