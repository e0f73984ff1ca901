/*
 * Builds a signed H5 page URL from values in MCHConstant and passes it to a Handler as message
 * 136, without making any network request. post stores the handler, then getUrl refreshes every
 * field, including a new timestamp, before the URL is sent.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.PaykeyUtil;
import com.weldatra.paysdk.utils.TimeStampUtil;

public class KaquanHProcess {

    private Handler mHandler;
    private String client;
    private String uid;
    private String time;
    private String version;
    private String game_id;
    private String sign;

    public String getUrl () {
        client = "1";
        uid=MCHConstant.getInstance().getUserId();
        time=TimeStampUtil.getTimeStamp();
        game_id=MCHConstant.getInstance().getGameId();
        version=MCHConstant.getInstance().getVersion();
        // The sign is the MD5 of client, uid, game_id, time and the key, joined in that order.
        // version is in the URL but not in the sign.
        sign= PaykeyUtil.stringToMD5(client+uid+game_id+time+MCHConstant.getInstance().getMCHKEY());

        return MCHConstant.getInstance().getKaquanH5Url()
                          + "?client="+client+"&user_id="+uid+"&game_id="+game_id+"&version="
                          + version+"&time="+time+"&sign="+sign;
    }
    public void post(Handler handler){
        if(handler != null){
            // A null argument keeps any handler from an earlier call. If no handler was ever set,
            // noticeResult drops the message.
            this.mHandler = handler;
        }
        noticeResult(136,getUrl());
    }

    /**
     * 最终的结果是要通知这个handler
     * @param code
     * @param obj
     */
    private void noticeResult(int code ,Object obj){
        Message message = new Message();
        message.what = code;
        message.obj = obj;
        if(mHandler != null) mHandler.sendMessage(message);
    }

}
