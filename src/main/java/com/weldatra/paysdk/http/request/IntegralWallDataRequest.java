/*
 * Posts a request, decrypts the reply with the private key from MCHConstant, and forwards the
 * server's return_msg to the caller's Handler. It uses code 163 when status is "1" and 164
 * otherwise. Decryption and parsing errors report 164 straight from the catch blocks with their
 * own message. Missing input and network failures also use 164, so every failure shares one code
 * and differs only in text.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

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

/**
 * 用于获取代币
 *
 */
public class IntegralWallDataRequest {
    HttpUtils http = new HttpUtils();
    /**
     * Remains null if the constructor receives null; results are then dropped.
     */
    Handler mHandler;
    String mUserName, mPassword;
    private static final String TAG = "IntegralWallDataRequest";

    public IntegralWallDataRequest(Handler handler) {
        if (handler != null) {
            mHandler = handler;

        }
    }

    /**
     * POST请求
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    public void post(String url, RequestParams params) {
        // An empty url or null params reports 164 and returns without sending.
        if (TextUtils.isEmpty(url) || params == null) {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(164, "参数为空");
            return;
        }
        MCLog.e(TAG, "fun#post url = " + url);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MCLog.e(TAG, "onSuccess:" + responseInfo.result);
                try {
                    String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
                    MCLog.e(TAG, "onSuccess:" + result);
                    JSONObject json = new JSONObject(result);
                    // Writes the whole decrypted JSON to the "ym" log tag as well as to MCLog.
                    Log.i("ym", json.toString());
                    // optString returns "" for a missing key, so a reply without status falls to
                    // code 164.
                    String returnMsg = json.optString("return_msg");
                    String status = json.optString("status");
                    if ("1".equals(status)) {
                        noticeResult(163, returnMsg);
                    } else {
                        noticeResult(164, returnMsg);
                    }
                } catch (JSONException e) {
                    // Failures are reported here directly, so no default status value is needed
                    // before the try block.
                    noticeResult(164, "解析数据异常");
                } catch (Exception e) {
                    noticeResult(164, "解析数据异常");
                    Log.i("ym", String.valueOf(e));
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "onFailure" + msg);
                // Transport failure reports 164 with a fixed network text.
                noticeResult(164, "网络异常");
            }

        });
    }

    /**
     * Builds the Message and queues it only when a handler exists.
     */
    private void noticeResult(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        if (mHandler != null) {
            mHandler.sendMessage(message);

        }
    }

}
