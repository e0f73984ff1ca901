/*
 * Sends a visitor login form by HTTP POST, decrypts the reply with the RSA private key held by
 * MCHConstant, and reports the result to a caller-supplied Handler as an Android Message. post
 * checks its input and starts an asynchronous send. The anonymous callback then turns the reply
 * into one of three message codes, and noticeResult delivers it. A success carries a UserLogin
 * with only sys_id filled in, and errors carry a text string.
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
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorLoginRequest {
    private static final String TAG = "VisitorLoginRequest";
    HttpUtils http = new HttpUtils();
    /**
     * Stays null when the constructor is given null, and noticeResult then drops every result
     * without any sign.
     */
    Handler mHandler;

    public VisitorLoginRequest(Handler handler) {
        if (handler != null) {
            mHandler = handler;
        }
    }

    public void post(String url, RequestParams params) {

        // An empty or null url, or null params, posts code 2 straight away on the calling thread
        // and never reaches the network.
        if (TextUtils.isEmpty(url) || params == null) {

            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(2, "参数为空");

            return;
        }
        MCLog.e(TAG, "fun#post url = " + url);
        // send returns at once, and results arrive later through this callback, so the caller must
        // read outcomes from the Handler and not from post.
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MCLog.e(TAG, "onSuccess:" + responseInfo.result);
                UserLogin user = new UserLogin();


                try {

                    String data = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
                    Log.i("ym",data);
                    MCLog.e(TAG, "onSuccess:" + data);
                    JSONObject jb = new JSONObject(data);
                    // optString yields "" when status is missing, which falls to the else branch
                    // and posts code 105.
                    String status = jb.optString("status");

                    if ("1".equals(status)) {
                        user.setSys_id(jb.optString("sys_id"));
                        noticeResult(1690, user);
                    } else {
                        // The rejected path still sends the new UserLogin, with none of its fields
                        // set.
                        noticeResult(105, user);
                    }

                } catch (JSONException e) {
                    noticeResult(2, "解析数据异常");

                }catch (Exception e){
                    Log.i("ym",String.valueOf(e));
                    noticeResult(2, "解析数据异常");
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "onFailure" + msg);

                noticeResult(2, "网络异常");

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
