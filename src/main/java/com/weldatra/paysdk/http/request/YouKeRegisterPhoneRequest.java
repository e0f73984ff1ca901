/*
 * Posts a phone registration request by POST and decrypts the reply with MCHConstant's private
 * key. It reuses VerifyCodeCookisStore's shared cookie store when one exists, so the request
 * carries cookies held there. Status and message are collected into locals inside a try, and any
 * failure resets status to "0". A single decision after the try then posts either code 104 or code
 * 4. Code 104 carries a UserRegister with the constructor's name and password, the status, sys_id
 * and return_msg. Code 4 carries a text.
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
import com.weldatra.paysdk.entity.UserRegister;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;
import com.weldatra.paysdk.utils.VerifyCodeCookisStore;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class YouKeRegisterPhoneRequest {
    /**
     * The tag differs from the class name, so these log lines appear under "RegisterPhoneRequest".
     */
    private static final String TAG = "RegisterPhoneRequest";
    HttpUtils http = new HttpUtils();
    Handler mHandler;
    /**
     * Both default to "" for a null or empty argument, so UserRegister never receives null for
     * them.
     */
    String mUserName,mPassword;


    public YouKeRegisterPhoneRequest(Handler handler, String name,String password) {
        if (handler != null) {
            mHandler = handler;
        }

        if (!(TextUtils.isEmpty(name))) {
            mUserName = name;
        } else {
            mUserName = "";
        }

        if (!(TextUtils.isEmpty(password))) {
            mPassword = password;
        } else {
            mPassword = "";
        }
    }

    public void post(String url, RequestParams params) {

        if (TextUtils.isEmpty(url) || params == null) {

            MCLog.e(TAG, "fun#post url is null add params is null");
            // Code 4 is used both for bad input and for every failure after sending.
            noticeResult(4, "url未设或参数为空");

            return;
        }

        MCLog.e(TAG, "fun#post url = " + url);
        // When the shared store is null the request still goes ahead, just without that store
        // configured.
        if (VerifyCodeCookisStore.cookieStore != null) {
            http.configCookieStore(VerifyCodeCookisStore.cookieStore);
            MCLog.e(TAG, "fun#post cookieStore not null");
        } else {
            MCLog.e(TAG, "fun#post cookieStore is null");
        }

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                UserRegister user = new UserRegister();
                user.setUserName(mUserName);
                user.setPassword(mPassword);

                // Initial values cover the case where the reply is never parsed; each catch sets
                // status back to "0" so an error after status was read still ends in code 4.
                String msg = "数据异常";
                String status = "0";
                try {

                    String data = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
                    MCLog.e(TAG, "result:" + data);
                    JSONObject jb = new JSONObject(data);
                    // MCHConstant's user id is replaced only by an accepted registration.
                    status = jb.optString("status");
                    user.setStatus(status);
                    // Set before the status check, so the UserRegister carries sys_id whether or
                    // not registration succeeded.
                    user.setQwid(jb.optString("sys_id"));
                    if ("1".equals(status)) {
                        MCHConstant.getInstance().setUserID(jb.optString("user_id"));
                    }

                    // return_msg is kept on success too, where it becomes the register result
                    // text.
                    msg = jb.optString("return_msg");
                    MCLog.e(TAG, "msg:" + msg);
                } catch (JSONException e) {

                    msg = "数据解析异常";
                    status = "0";
                } catch (UnsupportedEncodingException e) {

                    msg = "数据异常";
                    status = "0";
                } catch (Exception e) {

                    msg = "数据解析异常";
                    status = "0";
                }

                // The decision sits outside the try so every path, including exceptions, posts
                // exactly one message.
                if ("1".equals(status)) {

                    user.setRegisterResult(msg);
                    noticeResult(104, user);
                } else {

                    noticeResult(4, msg);
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "onFailure" + msg);

                noticeResult(4, "网络异常");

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
