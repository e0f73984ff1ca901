/*
 * Posts a login-related request and hands the decrypted JSON reply to a Handler. The reply is
 * decrypted with the MCHConstant private key. Status "1" sends what 167 with the whole JSONObject,
 * and any other status sends what 168 with return_msg. Network, decryption, parse or argument
 * problems send what 2 with a message string.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AliLoginRequest {
    private static final String TAG = "AliLoginRequest";

    HttpUtils http = new HttpUtils();
    /**
     * Stays null when constructed with null, and then noticeResult drops every result.
     */
    Handler mHandler;

    public AliLoginRequest(Handler handler) {
        if (handler != null) {
            mHandler = handler;
        }
    }

    /**
     * Returns at once; the outcome arrives later through the handler.
     */
    public void post(String url, String staus, RequestParams params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            MCLog.e(TAG, "fun#post url = " + url);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MCLog.e(TAG, "onSuccess:" + responseInfo.result);
                    String decodeString = responseInfo.result;
                    try {
                        decodeString = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
                        MCLog.e(TAG, "onSuccess:" + decodeString);
                        JSONObject json = new JSONObject(decodeString);
                        String status = json.optString("status");
                        if ("1".equals(status)) {
                            // The parsed JSONObject itself is passed on, so the handler must read
                            // the fields it needs.
                            noticeResult(167, json);

                        } else {
                            String msg = json.optString("return_msg");
                            // optString makes this "" when the server sends no return_msg.
                            noticeResult(168, msg);

                        }
                    } catch (JSONException e) {
                        noticeResult(2, "解析数据异常");
                    } catch (Exception e) {
                        // Any non-JSON failure, including one from decrypt, is reported the same
                        // way as a parse error.
                        noticeResult(2, "解析数据异常");
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MCLog.e(TAG, "onFailure" + msg);
                    // Failure details are only logged; the handler receives the fixed
                    // network-error text under code 2.
                    noticeResult(2, "网络异常");
                }
            });
        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(2, "参数为空");
        }
    }


    /**
     * 数据返回
     *
     * @param what 数据标签
     * @param obj  返回数据对象
     */
    private void noticeResult(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        if (mHandler != null) {
            // The message is queued on the handler's Looper thread rather than handled inside the
            // network callback.
            mHandler.sendMessage(msg);
        }
    }


}
