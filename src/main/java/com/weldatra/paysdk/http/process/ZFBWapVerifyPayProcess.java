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
    private String orderPayNum = "";
    public void setOrderPayNum(String orderPayNum) {
        this.orderPayNum = orderPayNum;
    }
    /**
     * 提交
     */
    public void post(Handler handler){

        // out_trade_no is the order number given to setOrderPayNum.
        Map<String, String> postSign = new HashMap<String ,String>();
        postSign.put("out_trade_no", orderPayNum);
        postSign.put("client", "1");
        postSign.put("game_id",  MCHConstant.getInstance().getGameId());
        postSign.put("game_name", MCHConstant.getInstance().getGameName());
        postSign.put("promote_id", MCHConstant.getInstance().getPromoteId());
        postSign.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
        postSign.put("is_test", MCHConstant.getInstance().getIsTest());
        postSign.put("version", MCHConstant.getInstance().getVersion());
        postSign.put("user_id", PersonalCenterModel.getInstance().getUserId());
        postSign.put("game_ver", MCHConstant.getInstance().getGame_ver());  //手机游戏版本
        postSign.put("imei", MCHConstant.getInstance().getImei());  //手机IMEI
        postSign.put("gps_adid", MCHConstant.getInstance().getAdid());
        postSign.put("device_type", MCHConstant.getInstance().getDevice_type());  //手机型号
        postSign.put("os_version", MCHConstant.getInstance().getOs_version());//手机系统版本
        postSign.put("network", MCHConstant.getInstance().getNetwork());
        postSign.put("opflag", MCHConstant.getInstance().getOpflag());
        postSign.put("osdesc", MCHConstant.getInstance().getOsdesc());
        // A HashMap holds one value per key, so this replaces the imei put above; gps_adid below
        // likewise replaces the earlier value.
        postSign.put("imei", MCHConstant.getInstance().getTrueImeiId());
        postSign.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
        postSign.put("android_id", MCHConstant.getInstance().getAndroidId());
        String postString = RequestParamUtil.getRequestParamString(postSign);
        //提交表单
        RequestParams params = new RequestParams();
        MCLog.e(TAG, "fun#post postSign:" + postSign.keySet());
        try {
            params.setBodyEntity(new StringEntity(postString));

        } catch (UnsupportedEncodingException e) {
            // Setting params to null makes the check below skip the request, so an encoding
            // failure is only logged and the handler gets no message.
            params = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if(handler != null && params != null){
            ZFBWapVerifyRequest request = new ZFBWapVerifyRequest(handler);
            request.post(MCHConstant.getInstance().getWftWebVerificationUrl(), params);
        }else{
            MCLog.e(TAG, "fun#post handler is null or url is null");
        }

    }


}
