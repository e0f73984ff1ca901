/*
 * Sends a phone number and its verification code to the phone-verification URL for the current
 * player. It extends BaseProcess, but all of the work happens in post. post checks the handler,
 * builds one map from the phone, the code, the user id held by PersonalCenterModel and game,
 * channel and device values in the MCHConstant singleton, then turns the map into a string body.
 * It hands that body to a VerificationPhoneRequest. Each failed check ends the call with a log
 * line and no request.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.VerificationPhoneRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 手机号验证
 *
 * 使用接口 VerificationPhoneRequest
 */
public class VerificationPhoneProcess extends BaseProcess {
    private static final String TAG = "VerificationPhoneProcess";
    /**
     * No constructor sets phone and code, so each stays null until its setter is called.
     */
    private String phone;
    private String code;

    /**
     * post never calls this method; it builds its own map inline.
     */
    @Override
    public String getParamStr() {
        return null;
    }

    @Override
    public void post(Handler handler) {
        // The handler is checked before the map is built, so a null handler stops the call at
        // once.
        if (handler == null) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The getTrueImeiId put further down replaces this value, because a HashMap keeps one
        // value per key.
        params.put("imei", MCHConstant.getInstance().getImei());
        params.put("game_id", MCHConstant.getInstance().getGameId());
        params.put("game_name", MCHConstant.getInstance().getGameName());
        params.put("promote_id", MCHConstant.getInstance().getPromoteId());      //推广渠道id
        params.put("promote_account", MCHConstant.getInstance().getPromoteAccount());  //推广渠道账号
        params.put("is_test", MCHConstant.getInstance().getIsTest());     //是否测试
        params.put("version", MCHConstant.getInstance().getVersion());        //平台版本号
        params.put("game_ver", MCHConstant.getInstance().getGame_ver());      //游戏版本号
        // The user id comes from PersonalCenterModel and not from MCHConstant, so that model must
        // already hold the logged-in player.
        params.put("user_id", PersonalCenterModel.getInstance().getUserId());           //游戏玩家id
        // The getTrueGPSAdid put further down replaces this value as well.
        params.put("gps_adid", MCHConstant.getInstance().getAdid());

        params.put("device_type", MCHConstant.getInstance().getDevice_type());    //手机型号
        params.put("os_version", MCHConstant.getInstance().getOs_version());      //手机版本（Android版本）
        params.put("phone", phone);
        params.put("code", code);
        //用户网络环境、操作系统、操作平台
        params.put("network", MCHConstant.getInstance().getNetwork());
        params.put("opflag", MCHConstant.getInstance().getOpflag());
        params.put("osdesc", MCHConstant.getInstance().getOsdesc());
        // The same OS description goes out under both osdesc and os_desc.
        params.put("os_desc", MCHConstant.getInstance().getOsdesc());
        params.put("client", "1");
        params.put("imei", MCHConstant.getInstance().getTrueImeiId());
        params.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
        params.put("android_id", MCHConstant.getInstance().getAndroidId());

        String postSign = RequestParamUtil.getRequestParamString(params);
        // TextUtils.isEmpty is true for both null and "", so either result from RequestParamUtil
        // stops the send here.
        if (TextUtils.isEmpty(postSign)) {
            MCLog.e(TAG, "fun#post param is null");
            return;
        }
        RequestParams rparams = new RequestParams();
        // Only the key names are logged, so the phone number and the code stay out of the log.
        MCLog.e(TAG, "fun#post postSign:" + params.keySet());
        try {
            rparams.setBodyEntity(new StringEntity(postSign));
        } catch (UnsupportedEncodingException e) {
            rparams = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        // This is reached only when StringEntity failed to encode the body, which the catch above
        // marks by setting rparams to null.
        if (rparams == null) {
            MCLog.e(TAG, "fun#post RequestParams is null");
            return;
        }
        VerificationPhoneRequest request = new VerificationPhoneRequest(handler);
        request.post(MCHConstant.getInstance().getPhoneVerUrl(), rparams);
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
