/*
 * Sends one POST request, decrypts the reply with the private key held by MCHConstant, and reports
 * the outcome to a caller-supplied Handler as a Message. post checks its inputs and hands the
 * request to HttpUtils. The callback later reads status and return_msg, then passes return_msg on
 * under what code 101 when status is "1" and 102 otherwise. Bad input gives code 4 and transport
 * failures give code 70, all through noticeResult.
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

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求领取礼包码
 *
 */
public class GiftsGetRequest {
    private static final String TAG = "GiftsGetRequest";

    private HttpUtils http = new HttpUtils();

    /**
     * Stays null when the constructor is given null, and then noticeResult drops every message.
     */
    private Handler mHandler;

    // 初始化相关
    public GiftsGetRequest(Handler handler) {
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
        // An empty url or null params stops here with code 4 before any network work is done.
        if (TextUtils.isEmpty(url) || params == null) {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(4, "url未设或参数为空");
            return;
        }
        MCLog.e(TAG, "fun#post url = " + url);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MCLog.e(TAG, "onSuccess:" + responseInfo.result);
                // These defaults cover a failed decryption or parse: status "0" routes the reply
                // to code 102 with this default message.
                String status = "0";
                String msg = "数据解析异常";
                try {
                    String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
                    MCLog.e(TAG, "result:" + result);
                    JSONObject json = new JSONObject(result);
                    status = json.optString("status");
                    msg = json.optString("return_msg");

                } catch (JSONException e) {
                } catch (UnsupportedEncodingException e) {
                    // Only an encoding failure replaces the message; JSON and other exceptions
                    // keep the default text.
                    msg = "数据异常";
                } catch (Exception e) {
                }
                // Example: a decrypted body {"status":"1","return_msg":"X"} sends 101 with "X". A
                // reply without status gives "" from optString, so it goes to 102 with whatever
                // return_msg held.
                if ("1".equals(status)) {
                    noticeResult(101, msg);
                } else {
                    noticeResult(102, msg);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "onFailure" + msg);
                noticeResult(70, "网络异常");
            }

        });
    }

    /**
     * Wraps the code and payload in a new Message; sendMessage queues it on the handler's thread.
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
