/*
 * Fetches user-centre ad entries with an asynchronous xUtils POST and reports the outcome to a
 * caller-supplied Handler. post checks its arguments and sends the request. The reply callback
 * runs the body through RSAUtil.decrypt with MCHConstant's private key, parses the result as JSON
 * and splits the return_msg array into two parallel lists of image and download URLs. Every path
 * ends in noticeResult: what 119 carries a Bundle holding both lists, and what 120 carries an
 * error string. The img and down fields are shared between the callback and the instance, so each
 * reply replaces the lists from the one before.
 */
package com.weldatra.paysdk.http.request;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 用于获取用户中心广告
 */
public class CenterAdRequest {

    private static final String TAG = "CenterAdRequest";

    private Handler mHandler;

    private HttpUtils http;

    /**
     * A null handler is allowed; mHandler then stays null, and noticeResult drops every result.
     */
    public CenterAdRequest(Handler handler) {
        http = new HttpUtils();
        if (handler != null) {
            mHandler = handler;
        }
    }

    /**
     * Filled by the latest successful parse; index i of img and index i of down come from the same
     * return_msg entry.
     */
    ArrayList<String> img;
    ArrayList<String> down;

    public void post(String url, RequestParams params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            MCLog.e(TAG, "fun#post url = " + url);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                private JSONArray array;

                @Override
                @SuppressLint("NewApi")
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The starting "1" never decides the result: parsing overwrites it with the
                    // reply's status, and every catch sets "0".
                    String status = "1";
                    MCLog.e(TAG, "onSuccess:" + responseInfo.result);
                    try {
                        String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
                        MCLog.e(TAG, "result:" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        status = jsonObject.optString("status");

                        // If return_msg is absent or is not an array, array is null and length()
                        // throws, which the generic catch turns into a 120.
                        array = jsonObject.optJSONArray("return_msg");
                        int length = array.length();
                        img = new ArrayList<String>();
                        down = new ArrayList<String>();
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String img_url = obj.optString("img_url");
                            String down_url = obj.optString("down_url");
                            down.add(down_url);
                            img.add(img_url);
                        }
                    } catch (JSONException e) {
                        status = "0";
                    } catch (UnsupportedEncodingException e) {
                        status = "0";
                    } catch (Exception e) {
                        status = "0";
                    }

                    // Status "1" with an empty array still yields 119, with two empty lists.
                    if ("1".equals(status)) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("img", img);
                        bundle.putStringArrayList("down", down);
                        noticeResult(119, bundle);

                    } else {
                        noticeResult(120, "网络异常");
                    }

                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    MCLog.e(TAG, "onFailure" + msg);
                    noticeResult(120, "网络异常");
                }

            });
        } else {
            // Bad arguments report 120 at once, on the calling thread, without sending any
            // request.
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(120, "url未设或参数为空");
        }
    }

    private void noticeResult(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

}
