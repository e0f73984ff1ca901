/*
 * Starts a visitor (guest) login. post sends only game, channel and device values from the
 * MCHConstant singleton, with no user id, to getYoukeLoginUrl through a VisitorLoginRequest that
 * holds the caller's Handler. The password given to setPassword is not put into the body. Instead,
 * post stores it in PersonalCenterModel's channelAndGame holder. A null handler, an empty body or
 * an encoding failure each end the call with a log line.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.VisitorLoginRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class VisitorLoginProcess {
    private static final String TAG = "VisitorLoginRequest";
    /**
     * This stays null until setPassword is called, and a null would then be stored by post as it
     * is.
     */
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }

    public void post(Handler handler) {
        // The handler is checked before anything is stored or built, so a null handler leaves the
        // stored password unchanged.
        if (handler == null) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        // The getTrueImeiId put further down replaces this value, and getTrueGPSAdid likewise
        // replaces the gps_adid below.
        params.put("imei", MCHConstant.getInstance().getImei());
        params.put("game_id", MCHConstant.getInstance().getGameId());
        params.put("game_name", MCHConstant.getInstance().getGameName());
        params.put("promote_id", MCHConstant.getInstance().getPromoteId());      //推广渠道id
        params.put("promote_account", MCHConstant.getInstance().getPromoteAccount());  //推广渠道账号
        params.put("is_test", MCHConstant.getInstance().getIsTest());     //是否测试
        params.put("version", MCHConstant.getInstance().getVersion());        //平台版本号
        params.put("game_ver", MCHConstant.getInstance().getGame_ver());      //游戏版本号
        params.put("gps_adid", MCHConstant.getInstance().getAdid());
        params.put("device_type", MCHConstant.getInstance().getDevice_type());    //设备型号
        params.put("os_version", MCHConstant.getInstance().getOs_version());      //手机版本（Android版本）
        // The password is stored through setSyspwd instead of going into the map. This happens
        // before the checks below, so the password stays stored even when the send stops later.
        PersonalCenterModel.getInstance().channelAndGame.setSyspwd(password);
        //用户网络环境、操作系统、操作平台
        params.put("network", MCHConstant.getInstance().getNetwork());
        params.put("opflag", MCHConstant.getInstance().getOpflag());
        params.put("osdesc", MCHConstant.getInstance().getOsdesc());
        // The same OS description goes out under both osdesc and os_desc.
        params.put("os_desc", MCHConstant.getInstance().getOsdesc());
        params.put("client", "1");
        // Next to client, this request also sends a fixed appid.
        params.put("appid", "6");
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
        // Only the key names are logged, not their values.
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
        VisitorLoginRequest request = new VisitorLoginRequest(handler);
        request.post(MCHConstant.getInstance().getYoukeLoginUrl(), rparams);
    }
}
