/*
 * Reports a player's login and logout times to the online-time URL. The caller sets time_up and
 * time_down, then calls post with a Handler. post first checks the handler, then builds one map
 * from those two times and from game, channel and device values in the MCHConstant singleton. It
 * turns the map into a string body and hands it to a UserOnlineRequest. Each failed check ends the
 * call with a log line and no request.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.UserOnlineRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 用户游戏在线时间上报
 *
 * 使用接口 {@link com.weldatra.paysdk.http.request.UserOnlineRequest}
 */
public class UserOnlineProcess {
    private static final String TAG = "UserOnlineProcess";
    private String time_up;    //登陆时间
    private String time_down;  //登出时间

    /**
     * Both times start as empty strings, so a time that is never set is sent as "" and not as
     * null.
     */
    public UserOnlineProcess() {
        time_up = "";
        time_down = "";
    }
    public String getTime_up() {
        return time_up;
    }

    public void setTime_up(String time_up) {
        this.time_up = time_up;
    }

    public String getTime_down() {
        return time_down;
    }

    public void setTime_down(String time_down) {
        this.time_down = time_down;
    }

    public void post(Handler handler) {
        // The handler is checked before any work is done, so a null handler costs nothing beyond
        // the log line.
        if (handler == null) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        //游戏信息
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", MCHConstant.getInstance().getGameId());
        params.put("game_name", MCHConstant.getInstance().getGameName());
        params.put("promote_id", MCHConstant.getInstance().getPromoteId());
        params.put("promote_account", MCHConstant.getInstance().getPromoteAccount());
        params.put("is_test", MCHConstant.getInstance().getIsTest());
        params.put("version", MCHConstant.getInstance().getVersion());
        params.put("game_ver", MCHConstant.getInstance().getGame_ver());
        params.put("user_id", MCHConstant.getInstance().getUserId());
        // The getTrueGPSAdid put further down replaces this value, because a HashMap keeps one
        // value per key.
        params.put("gps_adid", MCHConstant.getInstance().getAdid());
        //用户上报信息
        params.put("time_up", time_up);
        params.put("time_down", time_down);
        //用户信息
        params.put("network", MCHConstant.getInstance().getNetwork());
        params.put("opflag", MCHConstant.getInstance().getOpflag());
        params.put("osdesc", MCHConstant.getInstance().getOsdesc());
        // The same OS description goes out under two keys, osdesc and os_desc.
        params.put("os_desc", MCHConstant.getInstance().getOsdesc());
        params.put("client", "1");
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
        UserOnlineRequest request = new UserOnlineRequest(handler);
        request.post(MCHConstant.getInstance().getOnlineTimeUrl(), rparams);
    }
}
