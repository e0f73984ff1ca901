/*
 * Requests order data for an in-app purchase of one item. The caller sets the item name, the
 * price, the pay type and, as needed, a coupon id and the player's extend, server, role and level
 * values, then calls post. getParamStr picks which of these optional fields to include and adds
 * game, channel and device values from the MCHConstant singleton. post sends the resulting body,
 * with the caller's Handler, to getWxAppOrderInfoUrl through a WXAppOrderInfoRequest.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.BaseProcess;
import com.weldatra.paysdk.http.request.WXAppOrderInfoRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class WXAppOrderInfoProcess extends BaseProcess {
    private static final String TAG = "WXAppOrderInfoProcess";
    private String goodsName;       //商品名称
    private String goodsPrice;      //商品价格

    private String goodsDesc;   //商品描述
    private String payType;     //支付方式
    private String role;
    private String server;
    private String level;
    /**
     * This is optional; when it is null or empty, getParamStr leaves coupon_id out of the body.
     */
    private String kaQuanId;//卡券id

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
     * This is sent only when payType is "1", together with the player's server, role and level.
     */
    private String extend;

    /**
     * Builds one HashMap in which some keys depend on the fields and a repeated key keeps only its
     * last value, then returns the string that RequestParamUtil builds from it.
     */
    @Override
    public String getParamStr() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", goodsName);
        params.put("price", goodsPrice);

        // The coupon id is sent only when it is present. For example, a kaQuanId of null or ""
        // adds no coupon_id key at all, instead of an empty value.
        if (kaQuanId != null && !kaQuanId.equals("")) {
            params.put("coupon_id", kaQuanId);
        }
        // "1".equals(payType) is false when payType is null, so the four player keys are added
        // only for pay type "1"; any other pay type, or none, sends none of them.
        if ("1".equals(payType)) {
            params.put("extend", extend);
            params.put("player_server", server);
            params.put("player_role", role);
            params.put("player_level", level);
        }
        params.put("game_id", MCHConstant.getInstance().getGameId());
        params.put("game_name",MCHConstant.getInstance().getGameName());
        params.put("game_appid", MCHConstant.getInstance().getGameAppid());
        //渠道信息
        params.put("promote_id", MCHConstant.getInstance().getPromoteId());      //推广渠道id
        params.put("version",MCHConstant.getInstance().getVersion());        //平台版本号
        params.put("promote_account", MCHConstant.getInstance().getPromoteAccount());  //推广渠道账号
        params.put("is_test", MCHConstant.getInstance().getIsTest());     //是否测试
        // The pay type is sent under the code key, whether or not it was "1".
        params.put("code",payType);
        //用户信息
        params.put("user_id", PersonalCenterModel.getInstance().getUserId());           //游戏玩家id
        //游戏信息
        params.put("game_ver", MCHConstant.getInstance().getGame_ver());      //游戏版本号
        // The getTrueGPSAdid put further down replaces this value, because a HashMap keeps one
        // value per key.
        params.put("gps_adid",MCHConstant.getInstance().getAdid());
        //用户网络环境、操作系统、操作平台
        params.put("network", MCHConstant.getInstance().getNetwork());
        params.put("opflag", MCHConstant.getInstance().getOpflag());
        params.put("osdesc",MCHConstant.getInstance().getOsdesc());
        params.put("imei", MCHConstant.getInstance().getTrueImeiId());
        params.put("gps_adid", MCHConstant.getInstance().getTrueGPSAdid());
        params.put("android_id", MCHConstant.getInstance().getAndroidId());
        params.put("client", "1");
        // Only the key names are logged, so the log shows whether coupon_id and the player keys
        // were included without their values.
        MCLog.e(TAG, "fun#post postSign:" + params.keySet());

        return RequestParamUtil.getRequestParamString(params);
    }


    @Override
    public void post(Handler handler) {
        RequestParams params = new RequestParams();
        try {
            // getParamStr runs here, at send time, so every setter must be called before post.
            params.setBodyEntity(new StringEntity(getParamStr()));
        } catch (UnsupportedEncodingException e) {
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:"+e);
            params = null;
        }
        // A null handler and a failed body both end the call here with the same log line, and no
        // request is made.
        if (handler == null || params ==  null ) {
            MCLog.e(TAG, "fun#post handler is null or url is null");
            return;
        }
        WXAppOrderInfoRequest request = new WXAppOrderInfoRequest(handler);
        // The URL is read from MCHConstant at this moment, and the handler reaches the request
        // through its constructor.
        request.post(MCHConstant.getInstance().getWxAppOrderInfoUrl(), params);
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
}
