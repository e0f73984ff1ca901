package com.weldatra.paysdk;

import com.weldatra.paysdk.bean.MCPayModel;
import com.weldatra.paysdk.callback.WXPayCallback;

public class ApiCallback {
    /**
     * 获取游戏退出监听
     */
    public static IGPExitObsv getExitObsv() {
        return MCApiFactory.getMCApi().getExitObsv();
    }

    /**
     * 获取充值回调信息的接口
     */
    public static MCPayModel getMyPay() {
        return MCApiFactory.getMCApi().getMyPay();
    }

    /**
     * 设置微信回调
     */
    public static void setWXCallback(WXPayCallback wxPayCallback) {
        MCApiFactory.getMCApi().setWXCallback(wxPayCallback);
    }

    /**
     * 获取微信回调: the pay screen's callback, for the WeChat pay result to reach it
     */
    public static WXPayCallback getWXCallback() {
        return MCApiFactory.getMCApi().getWXCallback();
    }
}
