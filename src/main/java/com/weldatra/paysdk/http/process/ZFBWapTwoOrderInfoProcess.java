package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.ZFBWapTwoOrderInfoRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 支付宝WAP支付，订单信息请求
 */
public class ZFBWapTwoOrderInfoProcess extends BaseProcess {

    private static final String TAG = "ZFBWapInfoProcess";

    private String goodsName;
    private String goodsPrice;
    private String goodsDesc;
    private String payType;
    private String extend;
    private String server;
    private String role;
    /**
     * Defaults to an empty string, so player_level is sent as "" when setLevel is never called.
     */
    private String level = "";
    private String ex_no;
    private String kaQuanId;//优惠券ID

    public String getKaQuanId() {
        return kaQuanId;
    }

    public void setKaQuanId(String kaQuanId) {
        this.kaQuanId = kaQuanId;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Builds the order body from the setter fields, the game, channel and device data held in
     * MCHConstant, and the current user id from PersonalCenterModel.
     */
    @Override
    public String getParamStr() {
        Map<String, String> postSign = new HashMap<String, String>();
        postSign.put("title", goodsName);
        postSign.put("price", goodsPrice);
        postSign.put("extend", extend);
        postSign.put("player_server", server);
        postSign.put("player_role", role);
        postSign.put("player_level", level);
        postSign.put("ex_no", ex_no);
        // coupon_id is left out of the body when no coupon is set or it is empty, rather than
        // being sent blank.
        if (kaQuanId != null && !kaQuanId.equals("")) {
            postSign.put("coupon_id", kaQuanId);
        }
        postSign.put("game_id", MCHConstant.getInstance().getGameId());
        postSign.put("game_name", MCHConstant.getInstance().getGameName());
        postSign.put("game_appid", MCHConstant.getInstance().getGameAppid());
        postSign.put("promote_id", MCHConstant.getInstance().getPromoteId());
        postSign.put("version", MCHConstant.getInstance().getVersion());
        postSign.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
        postSign.put("is_test", MCHConstant.getInstance().getIsTest());
        postSign.put("code", payType);
        postSign.put("user_id", PersonalCenterModel.getInstance().getUserId());
        postSign.put("game_ver", MCHConstant.getInstance().getGame_ver());
        postSign.put("gps_adid", MCHConstant.getInstance().getAdid());
        postSign.put("device_type", MCHConstant.getInstance().getDevice_type());
        postSign.put("os_version", MCHConstant.getInstance().getOs_version());
        postSign.put("network", MCHConstant.getInstance().getNetwork());
        postSign.put("opflag", MCHConstant.getInstance().getOpflag());
        postSign.put("osdesc", MCHConstant.getInstance().getOsdesc());
        postSign.put("imei", MCHConstant.getInstance().getTrueImeiId());
        // A HashMap holds one value per key, so this replaces the gps_adid put above; the request
        // carries getTrueGPSAdid().
        postSign.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
        postSign.put("android_id", MCHConstant.getInstance().getAndroidId());
        postSign.put("client", "1");

        MCLog.e(TAG, "fun#post postSign:" + postSign.keySet());

        return RequestParamUtil.getRequestParamString(postSign);
    }

    /**
     * Sends the body built by getParamStr, with results delivered to the handler by
     * ZFBWapTwoOrderInfoRequest. If the entity cannot be built, or handler is null, no request is
     * made and this method sends the handler nothing.
     */
    @Override
    public void post(Handler handler) {
        RequestParams params = null;
        try {
            params = new RequestParams();
            params.setBodyEntity(new StringEntity(getParamStr()));
        } catch (UnsupportedEncodingException e) {
            params = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }

        if (handler != null && params != null) {
            ZFBWapTwoOrderInfoRequest request = new ZFBWapTwoOrderInfoRequest(handler);
            request.post(MCHConstant.getInstance().getZfbtwoOrderInfoUrl(), params);
        } else {
            MCLog.e(TAG, "fun#post handler is null or url is null");
        }
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getEx_no() {
        return ex_no;
    }

    public void setEx_no(String ex_no) {
        this.ex_no = ex_no;
    }


}
