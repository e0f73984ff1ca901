/*
 * Requests a phone verification code by POST and decrypts the reply. It sends what 130 with the
 * server's return_msg to the Handler when status is "1", and what 131 with a message otherwise. It
 * shares the static VerifyCodeCookisStore.cookieStore with QQGroupRequest, so cookies from this
 * request are sent by that one too, and the other way round. Bad input and network errors also
 * report 131.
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
 * 手机验证码
 */

public class VerificationPhoneRequest {
    private static final String TAG = "VerificationPhoneRequest";

    private HttpUtils http = new HttpUtils();
    private Handler mHandler = null;

    // ***** MEMBER OPERATION *****
    public VerificationPhoneRequest(Handler handler) {

        if (handler != null) {

            mHandler = handler;
        }
    }

    // ***** PUBLIC OPERATION *****
    public void post(String url, RequestParams params) {

        if (TextUtils.isEmpty(url) || params == null) {

            MCLog.e(TAG, "fun#post url is null add params is null");

            noticeResult(131, "url未设或参数为空");
        }
        else {

            MCLog.e(TAG, "fun#post url = " + url);

            // Set on every post, before send, so that the request uses the shared cookie store.
            http.configCookieStore(VerifyCodeCookisStore.cookieStore);

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    MCLog.e(TAG, "onSuccess:" + responseInfo.result);
                    // These defaults cover the empty catch blocks: a decrypt or JSON failure
                    // leaves status "0" and this text, which gives 131.
                    String msg = "数据解析异常";
                    String status = "0";
                    try {
                        String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance()
                                .getPrivateKey());

                        MCLog.e(TAG, "result:" + result);

                        JSONObject jobj = new JSONObject(result);

                        status = jobj.optString("status");
                        // If decryption succeeds but return_msg is missing, optString gives an
                        // empty string, so 130 or 131 can arrive with empty text.
                        msg = jobj.optString("return_msg");

                    } catch (JSONException e) {

                    } catch (UnsupportedEncodingException e) {

                        // Only this catch changes the text. It replaces msg while status is still
                        // "0".
                        msg = "数据异常";

                    } catch (Exception e) {
                    }
                    if ("1".equals(status)) {// 请求成功

                        noticeResult(130, msg);
                    }
                    else {

                        noticeResult(131, msg);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                    MCLog.e(TAG, "onFailure" + msg);
                    noticeResult(131, "网络异常");
                }

            });
        }
    }

    // ***** PRIVATE OPERATION *****
    private void noticeResult(int what, Object obj) {

        Message message = new Message();

        message.what = what;

        message.obj = obj;

        if (mHandler != null) {

            mHandler.sendMessage(message);
        }
    }
}
