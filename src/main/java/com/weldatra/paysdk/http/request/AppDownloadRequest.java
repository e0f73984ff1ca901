/*
 * Posts a request for an app download address and reports it to a Handler. The reply is decrypted
 * with the MCHConstant private key and parsed as JSON whose return_msg is itself a JSON string
 * holding down_url. With status "1" the handler gets what 119 and that URL. Every other outcome,
 * including a network failure or a missing URL or params, gives what 120 with an error text.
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

public class AppDownloadRequest {

    private static final String TAG = "MyBoxRequest";
    private HttpUtils http = new HttpUtils();
    private Handler mHandler;

    public AppDownloadRequest(Handler handler) {
        if (handler != null) {
            mHandler = handler;
        }
    }

    public void post(String url, RequestParams params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            MCLog.e(TAG, "fun#post url = " + url);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MCLog.e(TAG, "onSuccess:" + responseInfo.result);
                    // status starts as "0" and is reset to "0" in both catch blocks, so any
                    // exception lands in the 120 branch even if "1" was already read.
                    String status = "0";
                    String return_msg = "";
                    try {
                        String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
                        MCLog.e(TAG, "result:" + result);
                        JSONObject json = new JSONObject(result);
                        // getString, unlike optString, throws JSONException when status or
                        // return_msg is missing, which sends that reply to the failure branch.
                        status = json.getString("status");
                        return_msg = json.getString("return_msg");
                        // return_msg is parsed a second time as JSON; for example, a return_msg of
                        // {"down_url":"x"} leaves return_msg equal to "x".
                        JSONObject json2 = new JSONObject(return_msg);
                        return_msg = json2.getString("down_url");
                    } catch (JSONException | UnsupportedEncodingException e) {
                        status = "0";
                    } catch (Exception e) {
                        status = "0";
                    }
                    // The branch runs after the try, so exactly one message is sent whether
                    // parsing succeeded or not.
                    if ("1".equals(status)) {
                        noticeResult(119, return_msg);
                    } else {
                        noticeResult(120, "网络异常");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MCLog.e(TAG, "onFailure" + msg);
                    noticeResult(120, "网络异常");
                }
            });
        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            // The argument check fails before any network work, with its own text but the same
            // code 120.
            noticeResult(120, "url未设或参数为空");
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
            mHandler.sendMessage(msg);
        }
    }
}
