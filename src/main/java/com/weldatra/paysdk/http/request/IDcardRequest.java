/*
 * Submits identity card data by POST and decrypts the reply with the private key from MCHConstant.
 * The request uses the HTTP cookie store kept in VerifyCodeCookisStore, so it carries the cookies
 * that store holds. The server's return_msg goes to the caller's Handler under 132 when status is
 * "1" and under 133 otherwise. Bad input and network failures also use 133, so the handler can
 * tell those cases apart only by the message text.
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
import com.weldatra.paysdk.utils.VerifyCodeCookisStore;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证信息提交
 *
 */
public class IDcardRequest {
    private static final String TAG = "IDcardRequest";

    private HttpUtils http = new HttpUtils();

    /**
     * Null when the constructor gets null, and noticeResult then sends nothing.
     */
    private Handler mHandler;

    // 初始化相关
    public IDcardRequest(Handler handler) {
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
        // Missing input reuses the failure code 133 rather than a separate code.
        if (TextUtils.isEmpty(url) || params == null) {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(133, "url未设或参数为空");
            return;
        }
        MCLog.e(TAG, "fun#post url = " + url);
        // Set on the client before send, so this request uses the shared store and its cookies.
        http.configCookieStore(VerifyCodeCookisStore.cookieStore);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MCLog.e(TAG, "onSuccess:" + responseInfo.result);
                // These defaults apply if decryption or parsing throws, which leads to the 133
                // branch.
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
                    msg = "数据异常";
                } catch (Exception e) {
                }
                // Example: {"status":"1","return_msg":"ok"} sends 132 with "ok", and
                // {"status":"0","return_msg":"bad id"} sends 133 with "bad id".
                if ("1".equals(status)) {
                    //请求成功
                    noticeResult(132, msg);
                } else {
                    //请求失败
                    noticeResult(133, msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "onFailure" + msg);
                // Network failure shares code 133 with the rejected-reply case, carrying a fixed
                // text.
                noticeResult(133, "网络异常");
            }

        });
    }

    /**
     * Queues a Message with the given code and payload when a handler was supplied.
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
