/*
 * Asks the server to verify a web payment by its order number. The caller sets the order number,
 * then calls post. post builds one map from that number, the user id in PersonalCenterModel, and
 * game, channel and device values in the MCHConstant singleton, then turns the map into a string
 * body. It hands the body and the caller's Handler to a WFTWebVerifyRequest aimed at
 * getWftWebVerificationUrl.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.WFTWebVerifyRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 网页支付验证
 *
 *  使用接口 {@link com.weldatra.paysdk.http.request.WFTWebVerifyRequest}
 */
public class WFTWebVerifyPayProcess {
    private static final String TAG = "WFTWebVerifyPayProcess";
    /**
     * This starts as an empty string, so an order number that is never set is sent as "" and not
     * as null.
     */
    private String orderPayNum; //订单号

    public WFTWebVerifyPayProcess() {
        orderPayNum = "";
    }

    public void setOrderPayNum(String orderPayNum) {
        this.orderPayNum = orderPayNum;
    }

    /**
     * The order number is the one given to setOrderPayNum. The handler is checked only after the
     * body has been built and logged.
     */
    public void post(Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        // The order number goes out under the out_trade_no key.
        params.put("out_trade_no", orderPayNum);
        params.put("client", "1");
        //用户信息
        params.put("game_id", MCHConstant.getInstance().getGameId());
        // The user id comes from PersonalCenterModel, so that model must already hold the
        // logged-in player.
        params.put("user_id", PersonalCenterModel.getInstance().getUserId());
        //游戏信息
        params.put("game_name", MCHConstant.getInstance().getGameName());
        params.put("promote_id", MCHConstant.getInstance().getPromoteId());      //推广渠道id
        params.put("promote_account", MCHConstant.getInstance().getPromoteAccount());  //推广渠道账号
        params.put("is_test", MCHConstant.getInstance().getIsTest());     //是否测试
        params.put("version", MCHConstant.getInstance().getVersion());        //平台版本号
        // The getTrueImeiId put further down replaces this value, because a HashMap keeps one
        // value per key.
        params.put("imei", MCHConstant.getInstance().getImei());
        params.put("game_ver", MCHConstant.getInstance().getGame_ver());      //游戏版本号
        params.put("device_type", MCHConstant.getInstance().getDevice_type());    //手机型号
        params.put("os_version", MCHConstant.getInstance().getOs_version());      //手机版本（Android版本）
        //用户网络环境、操作系统、操作平台
        params.put("network", MCHConstant.getInstance().getNetwork());
        params.put("opflag", MCHConstant.getInstance().getOpflag());
        params.put("osdesc", MCHConstant.getInstance().getOsdesc());
        params.put("imei", MCHConstant.getInstance().getTrueImeiId());
        params.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
        params.put("android_id", MCHConstant.getInstance().getAndroidId());
        // This body string goes straight into StringEntity without an emptiness check.
        String postSign = RequestParamUtil.getRequestParamString(params);
        RequestParams rparams = new RequestParams();
        // Only the key names are logged, so the order number stays out of the log.
        MCLog.e(TAG, "fun#post postSign:" + params.keySet());
        try {
            // A charset failure here is marked by setting rparams to null, which the guard below
            // then reads.
            rparams.setBodyEntity(new StringEntity(postSign));
        } catch (UnsupportedEncodingException e) {
            rparams = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        // A null handler and a failed body both end here with the same log line, and no request is
        // made.
        if (handler == null || rparams == null) {
            MCLog.e(TAG, "fun#post handler is null or url is null");
            return;
        }
        WFTWebVerifyRequest request = new WFTWebVerifyRequest(handler);
        // The URL is read from MCHConstant at this moment, and the handler reaches the request
        // through its constructor.
        request.post(MCHConstant.getInstance().getWftWebVerificationUrl(), rparams);
    }
}
