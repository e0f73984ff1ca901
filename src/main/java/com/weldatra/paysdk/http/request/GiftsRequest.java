/*
 * Requests gift information with a POST, decrypts the reply with the private key from MCHConstant,
 * and reports to a caller-supplied Handler. On status "1" the return_msg text is itself parsed by
 * Gson into a GiftsInfo. Code 97 then carries that object, or the string "0" when its nums value
 * is "0", so the handler must check the payload's type. Any other status gives 98, transport
 * failures give 70 and bad input gives 4.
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
import com.weldatra.paysdk.entity.GiftsInfo;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包请求信息
 *
 */
public class GiftsRequest {
    private static final String TAG = "GiftsRequest";

    private HttpUtils http = new HttpUtils();

    /**
     * Stays null if the constructor gets null; noticeResult then sends nothing.
     */
    private Handler mHandler;

    // 初始化相关
    public GiftsRequest(Handler handler) {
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
        // Missing url or params reports code 4 and skips the request.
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
                // If decryption or parsing throws, status stays "0" and the reply is reported as
                // 98.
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
                // On this branch msg must hold a JSON object, because it is parsed again as a
                // GiftsInfo rather than shown as text.
                if ("1".equals(status)) {
                    //请求成功
                    GiftsInfo giftsInfo = new Gson().fromJson(msg, GiftsInfo.class);
                    // 用于判断当前游戏中，是否有礼包
                    if (!"0".equals(giftsInfo.getNums())) {
                        // Example: a return_msg of {"nums":"3",...} sends the GiftsInfo object,
                        // while {"nums":"0"} takes the else branch below.
                        noticeResult(97, giftsInfo);
                    } else {
                        // The code is still 97, so only the payload type, object or String, tells
                        // the handler that there are no gifts.
                        noticeResult(97, "0");
                    }
                } else {
                    //请求失败
                    noticeResult(98, "网络异常");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "onFailure" + msg);
                // Transport failures use code 70, as in GiftsGetRequest and HuoDongRequest, with a
                // fixed message.
                noticeResult(70, "网络异常");
            }

        });
    }

    /**
     * Builds a Message from the code and payload and queues it only when a handler was supplied.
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
