/*
 * Sends a POST request and decrypts the reply with the private key from MCHConstant. On status "1"
 * it parses the return_msg text with Gson into a HuoDongInfo and sends that object to the caller's
 * Handler under code 137. Any other status, including a decryption or parse failure, is reported
 * as 100 with a fixed network message. Transport failures are reported as 70 and missing input as
 * 4. Results arrive only asynchronously through the Handler; post itself returns nothing.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.HuoDongInfo;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求福利列表请求
 *
 */
public class HuoDongRequest {
    private static final String TAG = "MyBoxRequest";
    private HttpUtils http = new HttpUtils();

    /**
     * Left null when the constructor is given null, in which case every result is dropped.
     */
    private Handler mHandler;

    // 初始化相关
    public HuoDongRequest(Handler handler) {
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
        // Rejects an empty url or null params with code 4 before sending.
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
                // status starts at "0", so any exception in the try block below ends in the
                // failure branch.
                String status = "0";
                String msg = "数据解析异常";
                try {
                    //解析数据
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
                // On failure the handler gets a fixed text, not the server's return_msg.
                if ("1".equals(status)) {
                    //请求成功
                    HuoDongInfo info = new Gson().fromJson(msg, HuoDongInfo.class);
                    // message.obj holds the parsed HuoDongInfo, which the handler reads back as
                    // that type.
                    noticeResult(137, info);
                } else {
                    //请求失败
                    noticeResult(100, "网络异常");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "onFailure" + msg);
                // Transport errors report code 70 with a fixed message.
                noticeResult(70, "网络异常");
            }

        });
    }

    /**
     * Puts the code in what and the payload in obj, then queues the message if a handler exists.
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
