/*
 * Requests payment order details by POST, decrypts the reply with MCHConstant's private key, and
 * reports to a Handler. When status is "1" it posts code 34 with the pay_url string and stores
 * pay_order_number as MCHConstant's out trade number, so later steps can read it from the shared
 * object. In every other case it posts code 35 with the server's return_msg or a local error text.
 * The URL reaches the caller only through the Handler message.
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

public class WXAppOrderInfoRequest {

    private static final String TAG = "WXAppOrderInfoRequest";
    HttpUtils http = new HttpUtils();
    Handler mHandler;

    public WXAppOrderInfoRequest(Handler handler) {
        if (handler != null) {
            mHandler = handler;
        }
    }

    public void post(String url, RequestParams params) {

        if (TextUtils.isEmpty(url) || params == null) {

            MCLog.e(TAG, "fun#post url is null add params is null");
            // Code 35 is shared by input, rejection, parse and network failures, so only msg.obj
            // tells them apart.
            noticeResult(35, "参数异常");

            return;
        }

        MCLog.e(TAG, "fun#post url = " + url);

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String data = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());

                    MCLog.e(TAG, "result:" + data);
                    JSONObject jb = new JSONObject(data);
                    String status = jb.optString("status");
                    if ("1".equals(status)) {

                        // optString gives "" when pay_url is absent, so code 34 can carry an empty
                        // URL.
                        noticeResult(34, jb.optString("pay_url"));
                        // Overwrites any earlier out trade number held in the shared MCHConstant
                        // instance.
                        MCHConstant.getInstance().setOut_trade_no(jb.optString("pay_order_number"));

                    } else {

                        // return_msg is "" when absent, and that empty string is what the Handler
                        // then receives.
                        String msg = jb.optString("return_msg");
                        MCLog.e(TAG, "msg:" + msg);

                        noticeResult(35, msg);

                    }

                } catch (JSONException e) {


                    noticeResult(35, "服务器异常");
                    MCLog.e(TAG, "fun#post JSONException:" + e);

                } catch (UnsupportedEncodingException e) {

                    // This checked exception can only come from the decrypt or key lookup, since
                    // JSON parsing does not throw it.
                    noticeResult(35, "支付宝验证异常");

                } catch (Exception e) {

                    noticeResult(35, "服务器异常");
                    MCLog.e(TAG, "fun#post JSONException:" + e);

                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The exception code is only logged, and the Handler sees just the generic network
                // text.
                MCLog.e(TAG, "[onFailure] ExceptionCode:" + error.getExceptionCode());
                MCLog.e(TAG, "onFailure" + msg);
                noticeResult(35, "网络异常");

            }

        });
    }

    private void noticeResult(int msgType, Object msgArg) {
        Message msg = new Message();
        msg.what = msgType;
        msg.obj = msgArg;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

}
