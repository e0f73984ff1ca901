/*
 * Sends a payment-result check for a single order. setOrderPayNum stores the order number. post
 * then builds the form body from that number plus game, channel, user and device values taken from
 * MCHConstant and PersonalCenterModel. It passes the body to ZFBWapVerifyRequest, which answers
 * through the Handler. Because the body is built inside post, setOrderPayNum must be called first;
 * if it never is, out_trade_no is sent as an empty string.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.ZFBWapVerifyRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 支付结果验证请求提交
 */
public class ZFBWapVerifyPayProcess {
    private static final String TAG = "ZFBWapVerifyPayProcess";
    /**
     * Starts as an empty string, so it is null only if a caller passes null.
     */
    private String orderPayNum = "";
    public void setOrderPayNum(String orderPayNum) {
        this.orderPayNum = orderPayNum;
    }
    /**
     * 提交
     */
    public void post(Handler handler){

        // out_trade_no is the order number given to setOrderPayNum.
        Map<String, String> map = new HashMap<String ,String>();
        map.put("out_trade_no", orderPayNum);
        map.put("client", "1");
        map.put("game_id",  MCHConstant.getInstance().getGameId());
        map.put("game_name", MCHConstant.getInstance().getGameName());
        map.put("promote_id", MCHConstant.getInstance().getPromoteId());
        map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
        map.put("is_test", MCHConstant.getInstance().getIsTest());
        map.put("version", MCHConstant.getInstance().getVersion());
        // The user id is read at send time, so it must already be set on PersonalCenterModel when
        // post runs.
        map.put("user_id", PersonalCenterModel.getInstance().getUserId());
        map.put("game_ver", MCHConstant.getInstance().getGame_ver());  //手机游戏版本
        // imei and gps_adid are put again further down with getTrueImeiId and getTrueGPSAdid; the
        // map keeps the later values, so those are what the server receives.
        map.put("imei", MCHConstant.getInstance().getImei());  //手机IMEI
        map.put("gps_adid", MCHConstant.getInstance().getAdid());
        map.put("device_type", MCHConstant.getInstance().getDevice_type());  //手机型号
        map.put("os_version", MCHConstant.getInstance().getOs_version());//手机系统版本
        map.put("network", MCHConstant.getInstance().getNetwork());
        map.put("opflag", MCHConstant.getInstance().getOpflag());
        map.put("osdesc", MCHConstant.getInstance().getOsdesc());
        map.put("imei", MCHConstant.getInstance().getTrueImeiId());
        map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
        map.put("android_id", MCHConstant.getInstance().getAndroidId());
        // The body string is built before RequestParams is created, so any failure in
        // RequestParamUtil happens before any request object exists.
        String postString = RequestParamUtil.getRequestParamString(map);
        //提交表单
        RequestParams params = new RequestParams();
        MCLog.e(TAG, "fun#post postSign:" + map.keySet());
        try {
            params.setBodyEntity(new StringEntity(postString));

        } catch (UnsupportedEncodingException e) {
            // A null params makes the check below skip the request and log instead.
            params = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if(handler != null && params != null){
            ZFBWapVerifyRequest request = new ZFBWapVerifyRequest(handler);
            // The verification URL comes from MCHConstant at call time, not from this object.
            request.post(MCHConstant.getInstance().getWftWebVerificationUrl(), params);
        }else{
            MCLog.e(TAG, "fun#post handler is null or url is null");
        }

    }


}
