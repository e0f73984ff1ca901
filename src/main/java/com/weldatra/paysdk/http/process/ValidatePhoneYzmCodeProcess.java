/*
 * Asks the server to check an SMS code for a phone account, together with the password typed for
 * it. The caller sets account, password and code, then calls post. post builds the body through
 * getParamStr, which merges these three values with game, channel and device values from the
 * MCHConstant singleton. It then passes the body and the caller's Handler to a
 * ValidatePhoneYzmCodeRequest aimed at getPhoneCodeValicationUrl.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.ValidatePhoneYzmCodeRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 手机验证码验证
 */
public class ValidatePhoneYzmCodeProcess {
    private static final String TAG = "ValidatePhoneYzmCodeProcess";
    private String account;      //账号
    private String password;     //密码
    private String code;         //验证码

    /**
     * All three values start as empty strings, so an unset value is sent as "" and not as null.
     */
    public ValidatePhoneYzmCodeProcess() {
        account = "";
        code = "";
        password = "";
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Puts everything into one HashMap, where a repeated key keeps only its last value, and
     * returns the string that RequestParamUtil builds from that map.
     */
    private String getParamStr() {
        Map<String, String> params = new HashMap<String, String>();

        // The account value goes out twice, once under phone and once under account.
        params.put("phone", account);
        params.put("account", account);
        params.put("password", password);
        params.put("code", code);
        //游戏信息
        params.put("game_id", MCHConstant.getInstance().getGameId());
        params.put("game_name", MCHConstant.getInstance().getGameName());
        //渠道信息
        params.put("promote_id", MCHConstant.getInstance().getPromoteId()); //推广渠道id
        params.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
        params.put("is_test", MCHConstant.getInstance().getIsTest());
        params.put("version", MCHConstant.getInstance().getVersion());

        //游戏信息
        params.put("imei", MCHConstant.getInstance().getImei());
        params.put("game_ver", MCHConstant.getInstance().getGame_ver());
        params.put("gps_adid", MCHConstant.getInstance().getAdid());
        //用户信息
        params.put("device_type", MCHConstant.getInstance().getDevice_type());
        params.put("os_version", MCHConstant.getInstance().getOs_version());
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

        // 参数中含密码和验证码，不写入日志
        MCLog.e(TAG, "fun#ptb_pay params account:" + account);

        return RequestParamUtil.getRequestParamString(params);
    }

    public void post(Handler handler) {
        RequestParams params = new RequestParams();
        try {
            // getParamStr runs here, at send time, so the setters must be called before post.
            params.setBodyEntity(new StringEntity(getParamStr()));
        } catch (UnsupportedEncodingException e) {
            MCLog.e(TAG, "fun#ptb_pay UnsupportedEncodingException:" + e);
            params = null;
        }
        // Only the handler is checked here; when it is null no request object is created.
        if (handler == null) {
            MCLog.e(TAG, "fun#post handler is null or url is null");
            return;
        }
        ValidatePhoneYzmCodeRequest request = new ValidatePhoneYzmCodeRequest(handler);
        // The URL is read from MCHConstant at this moment, and the handler reaches the request
        // through its constructor.
        request.post(MCHConstant.getInstance().getPhoneCodeValicationUrl(), params);
    }
}
