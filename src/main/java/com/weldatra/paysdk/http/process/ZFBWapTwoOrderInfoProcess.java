/*
 * Builds the form body for a WAP payment order-information request and posts it. Callers fill the
 * order fields through the setters and then call post. post calls getParamStr, which merges those
 * fields with game, channel, device and user values read from the MCHConstant and
 * PersonalCenterModel singletons. RequestParamUtil turns the map into the body string, and
 * ZFBWapTwoOrderInfoRequest sends it to the URL held by MCHConstant and answers through the given
 * Handler. The body is built from the field values current at post time, so every setter must run
 * before post.
 */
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
     * level starts as an empty string, so player_level goes out as "" when setLevel is never
     * called; the other order fields start as null.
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

    @Override
    public String getParamStr() {
        // A new map is built on every call, so each call reflects the current field values and the
        // current singleton state.
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", goodsName);
        map.put("price", goodsPrice);
        map.put("extend", extend);
        map.put("player_server", server);
        map.put("player_role", role);
        map.put("player_level", level);
        map.put("ex_no", ex_no);
        // The coupon is added only when an id is set; a null or empty id leaves coupon_id out of
        // the body instead of sending an empty value.
        if (kaQuanId != null && !kaQuanId.equals("")) {
            map.put("coupon_id", kaQuanId);
        }
        map.put("game_id", MCHConstant.getInstance().getGameId());
        map.put("game_name", MCHConstant.getInstance().getGameName());
        map.put("game_appid", MCHConstant.getInstance().getGameAppid());
        map.put("promote_id", MCHConstant.getInstance().getPromoteId());
        map.put("version", MCHConstant.getInstance().getVersion());
        map.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
        map.put("is_test", MCHConstant.getInstance().getIsTest());
        map.put("code", payType);
        map.put("user_id", PersonalCenterModel.getInstance().getUserId());
        map.put("game_ver", MCHConstant.getInstance().getGame_ver());
        // gps_adid is put again further down with getTrueGPSAdid; a HashMap keeps the last value
        // put for a key, so that later value is the one sent.
        map.put("gps_adid", MCHConstant.getInstance().getAdid());
        map.put("device_type", MCHConstant.getInstance().getDevice_type());
        map.put("os_version", MCHConstant.getInstance().getOs_version());
        map.put("network", MCHConstant.getInstance().getNetwork());
        map.put("opflag", MCHConstant.getInstance().getOpflag());
        map.put("osdesc", MCHConstant.getInstance().getOsdesc());
        map.put("imei", MCHConstant.getInstance().getTrueImeiId());
        map.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
        map.put("android_id", MCHConstant.getInstance().getAndroidId());
        // client is hard-coded to "1", as it is in the verify request.
        map.put("client", "1");

        // Only the key names are logged here, not the values.
        MCLog.e(TAG, "fun#post postSign:" + map.keySet());

        return RequestParamUtil.getRequestParamString(map);
    }

    @Override
    public void post(Handler handler) {
        RequestParams params = null;
        try {
            params = new RequestParams();
            // The StringEntity constructor declares UnsupportedEncodingException, so the body is
            // built inside the try.
            params.setBodyEntity(new StringEntity(getParamStr()));
        } catch (UnsupportedEncodingException e) {
            // Setting params back to null is what makes the check below skip the send when the
            // entity could not be built.
            params = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }

        // With no handler nothing is sent, because the asynchronous request reports its result
        // only through that handler.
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
