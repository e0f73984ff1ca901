/*
 * Checks a phone verification code by POST and decrypts the reply with the RSA private key held by
 * MCHConstant. It reports what 151 to the Handler when the reply has status "1", and what 152 for
 * every other outcome that produces a message. Only failures carry text, because noticeResult
 * attaches obj only for 152. An empty URL or null params sends nothing, so the caller gets no
 * message in that case.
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
 * 校验手机验证码
 *
 */
public class ValidatePhoneYzmCodeRequest {

    private static final String TAG = "ValidatePhoneYzmCodeRequest";

    /**
     * Package-private fields. This client does not configure VerifyCodeCookisStore, unlike
     * VerificationPhoneRequest.
     */
    HttpUtils http = new HttpUtils();
    Handler mHandler = null;

    // ***** MEMBER OPERATION *****
    public ValidatePhoneYzmCodeRequest(Handler handler) {

        if (handler != null) {

            mHandler = handler;
        }
    }

    // ***** PUBLIC OPERATION *****
    public void post(String url, RequestParams params) {

        if (TextUtils.isEmpty(url) || params == null) {

            MCLog.e(TAG, "fun#post url is null add params is null");
        }
        else {

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    MCLog.e(TAG, "onSuccess:" + responseInfo.result);

                    String result;
                    try {

                        result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance()
                                .getPrivateKey());
                        MCLog.e(TAG, "result:" + result);

                        JSONObject jobj = new JSONObject(result);

                        String status = jobj.optString("status");

                        String msg = jobj.optString("return_msg");

                        if ("1".equals(status)) {

                            noticeResult(151, msg);
                        }
                        else if("0".equals(status)){
                            noticeResult(152, msg);
                        }else {
                            if (TextUtils.isEmpty(msg)) {
                                msg = "服务器异常";
                            }
                            noticeResult(152, msg);
                        }

                    } catch (UnsupportedEncodingException e) {

                        // Each catch reports 152 with a fixed text, so a decrypt or parse error
                        // looks to the handler like a rejected code.
                        noticeResult(152, "数据异常");
                        MCLog.e(TAG, "fun#get json e = " + e);
                    } catch (JSONException e) {
                        noticeResult(152, "数据解析异常");
                        MCLog.e(TAG, "fun#get json e = " + e);
                    } catch (Exception e) {
                        noticeResult(152, "数据解析异常");
                        MCLog.e(TAG, "fun#get json e = " + e);
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                    MCLog.e(TAG, "fun#onFailure error = " + error.getExceptionCode());
                    MCLog.e(TAG, "onFailure" + msg);

                    noticeResult(152, "网络异常");
                }

            });
        }
    }

    // ***** PRIVATE OPERATION *****
    /**
     * string类型转为float类型
     */
    protected float stringToFloat(String num) {
        // Returns 0 for null or empty input, and also for text that is not a number because the
        // NumberFormatException is swallowed: "3.5" gives 3.5f, "abc" gives 0.
        if (TextUtils.isEmpty(num)) {
            return 0;
        }
        float s = 0;
        try {
            s = Float.parseFloat(num);
        } catch (NumberFormatException e) {
        }
        return s;
    }

    private void noticeResult(int what, String msg) {

        Message message = new Message();

        message.what = what;

        // 只有失败时才携带提示信息
        if (what == 152) {

            message.obj = msg;
        }

        // A 151 message reaches the handler with obj null, so the success text from return_msg is
        // dropped.
        if (mHandler != null) {

            mHandler.sendMessage(message);
        }
    }
}
