/*
 * Posts a form that checks whether an account is registered, and reports the answer to a Handler
 * as an Android Message. The response body is decrypted with the private key held by MCHConstant
 * and parsed as JSON. Its status field picks the code: status "1" gives what 150, and any other
 * status gives what 149 with the server's return_msg. An empty URL, null params, a network
 * failure, or a decryption or parse error also sends what 150, each with its own message text.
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
import com.weldatra.paysdk.entity.ChannelAndGameinfo;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountIsRegisterRequest {
    private static final String TAG = "UserInfoRequest";

    /**
     * Stays null when the constructor is given null, and in that case noticeResult drops every
     * result.
     */
    Handler mHandler;
    /**
     * One HttpUtils per instance; each post call starts a new asynchronous send on it.
     */
    HttpUtils http = new HttpUtils();

    public AccountIsRegisterRequest(Handler handler) {
        if (handler != null) {
            mHandler = handler;
        }
    }

    public void post(String url, RequestParams params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            // post returns as soon as the send is queued, and this callback runs later with the
            // response.
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MCLog.e(TAG, "onSuccess:" + responseInfo.result);
                    String result = responseInfo.result;

                    try {
                        // decrypt can throw UnsupportedEncodingException, which is caught
                        // separately below; both this error and any JSON error end in what 150.
                        result = RSAUtil.decrypt(responseInfo.result,
                                MCHConstant.getInstance().getPrivateKey());
                        MCLog.e(TAG, "result:" + result);
                        JSONObject json = new JSONObject(result);
                        String status = json.optString("status");
                        // optString returns "" for a missing key, so neither value here is ever
                        // null.
                        String return_msg = json.optString("return_msg");

                        // Only the exact string "1" takes this branch. A missing status reads as
                        // "" and goes to what 149, where return_msg may also be empty.
                        if ("1".equals(status)) {
                            noticeResult(150, null, "用户不存在");
                        } else {
                            noticeResult(149, null, return_msg);
                        }

                    } catch (UnsupportedEncodingException e) {
                        noticeResult(150, null, "数据异常");
                        MCLog.e(TAG, "fun#get json e = " + e);
                    } catch (JSONException e) {
                        noticeResult(150, null, "数据解析异常");
                        MCLog.e(TAG, "fun#get json e = " + e);
                    } catch (Exception e) {
                        // Any other runtime failure while decrypting or parsing is reported with
                        // the same code and text as a JSON error.
                        noticeResult(150, null, "数据解析异常");
                        MCLog.e(TAG, "fun#get json e = " + e);
                    }

                }


                @Override
                public void onFailure(HttpException error, String msg) {
                    MCLog.e(TAG, "fun#onFailure error = " + error.getExceptionCode());
                    MCLog.e(TAG, "onFailure" + msg);
                    // The HttpException code and message are only logged; the handler receives
                    // just the fixed network-error text.
                    noticeResult(150, null, "网络异常");
                }
            });

        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(150, null, "参数为空");
        }

    }

    /**
     * Returns 0 for null, empty or non-numeric input, and the parsed value otherwise. For example,
     * "12.5" gives 12.5f and "abc" gives 0 once the NumberFormatException is swallowed.
     */
    protected float stringToFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        float result = 0;
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {

        }
        return result;
    }

    /**
     * 数据返回
     *
     * @param what 数据标签
     * @param obj  返回数据对象
     */
    private void noticeResult(int what, ChannelAndGameinfo result, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        if (mHandler != null) {
            // sendMessage queues the Message on the handler's Looper, so the caller handles the
            // result on that thread, not inside the network callback.
            mHandler.sendMessage(msg);
        }
    }
}
