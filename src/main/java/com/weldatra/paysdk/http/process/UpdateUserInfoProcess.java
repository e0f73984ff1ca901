/*
 * Reports a player's new sex and signature to the server. The caller fills the fields through the
 * setters, then calls post. post asks getParamStr for the body string and passes it, with the
 * caller's Handler, to an UpdateUserInfoRequest aimed at getUpdateUserInfoUrl. Game, channel and
 * device values come from the MCHConstant singleton while the body is built, so they must be set
 * before post runs.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.UpdateUserInfoRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 更新用户性别和签名
 *
 * 调用接口{@link com.weldatra.paysdk.http.request.UpdateUserInfoRequest}
 */
public class UpdateUserInfoProcess {
    private static final String TAG = "UpdateUserInfoProcess";
    /**
     * No constructor sets these three fields, so each one stays null until its setter is called,
     * and a null is put into the map as it is.
     */
    private String user_id;     //游戏玩家id
    private String sex;         //性别
    private String signature;   //个性签名

    /**
     * Puts everything into one HashMap, where a repeated key keeps only its last value, and
     * returns the string that RequestParamUtil builds from that map.
     */
    private String getParamStr() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", user_id);
        params.put("sex", sex);
        params.put("signature", signature);
        params.put("game_id", MCHConstant.getInstance().getGameId());
        params.put("game_name", MCHConstant.getInstance().getGameName());
        params.put("game_appid", MCHConstant.getInstance().getGameAppid());
        //渠道信息
        params.put("promote_id", MCHConstant.getInstance().getPromoteId()); //推广渠道id
        params.put("version", MCHConstant.getInstance().getVersion());
        params.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
        params.put("is_test", MCHConstant.getInstance().getIsTest());
        params.put("user_id", PersonalCenterModel.getInstance().getUserId());
        //游戏信息
        params.put("game_ver", MCHConstant.getInstance().getGame_ver());
        // The getTrueImeiId put further down replaces this value, and getTrueGPSAdid likewise
        // replaces the gps_adid on the next line.
        params.put("imei", MCHConstant.getInstance().getImei());    //手机id
        params.put("gps_adid", MCHConstant.getInstance().getAdid());
        //用户网络环境、操作系统、操作平台
        params.put("network", MCHConstant.getInstance().getNetwork());
        params.put("opflag", MCHConstant.getInstance().getOpflag());
        params.put("osdesc", MCHConstant.getInstance().getOsdesc());
        params.put("client", "1");
        params.put("imei", MCHConstant.getInstance().getTrueImeiId());
        params.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
        params.put("android_id", MCHConstant.getInstance().getAndroidId());

        // Only the key names are logged, so the signature and the device ids stay out of the log.
        MCLog.e(TAG, "fun#post postSign:" + params.keySet());

        return RequestParamUtil.getRequestParamString(params);
    }

    public void post(Handler handler) {
        RequestParams params = new RequestParams();
        try {
            // getParamStr runs here, at send time. If StringEntity cannot encode the string, the
            // catch sets params to null so that the guard below stops the send.
            params.setBodyEntity(new StringEntity(getParamStr()));
        } catch (UnsupportedEncodingException e) {
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:"+e);
            params = null;
        }
        // A null handler and a failed body both end the call here, so no request is made.
        if (handler == null || params == null) {
            MCLog.e(TAG, "fun#post handler is null or url is null");
            return;
        }
        UpdateUserInfoRequest request = new UpdateUserInfoRequest(handler);
        // The URL is read from MCHConstant at this moment, and the handler reaches the request
        // through its constructor.
        request.post(MCHConstant.getInstance().getUpdateUserInfoUrl(), params);
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
