/*
 * Posts a login request, checks that the reply base64-decodes to a non-empty byte array, decrypts
 * it with MCHConstant's private key, and reports to a Handler. On status "1" it fills a UserLogin
 * with the name given to the constructor plus the user id, tokens, sub ids and message from the
 * reply. It also stores user_id and is_register in MCHConstant and posts code 83 with that object.
 * Every other outcome posts code 2 with a text: bad input, a server rejection, a failed decode, a
 * parse error or a network error.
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
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.utils.Base64;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YZMLoginRequest {
    private static final String TAG = "YZMLoginRequest";
    HttpUtils http = new HttpUtils();
    Handler mHandler;
    /**
     * Never null: a null or empty name becomes "", so UserLogin always gets a string.
     */
    String mUserName;
    String mPassword;

    public YZMLoginRequest(Handler handler, String name) {
        if (handler != null) {
            mHandler = handler;
        }

        if (!(TextUtils.isEmpty(name))) {
            mUserName = name;
        } else {
            mUserName = "";
        }
    }

    public void post(String url, RequestParams params) {

        if (TextUtils.isEmpty(url) || params == null) {

            MCLog.e(TAG, "fun#post url is null add params is null");
            // Bad input gives code 2, the same code used for all later failures.
            noticeResult(2, "参数为空");

            return;
        }
        MCLog.e(TAG, "fun#post url = " + url);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MCLog.e(TAG, "onSuccess:" + responseInfo.result);
                UserLogin user = new UserLogin();
                user.setUserName(mUserName);


                try {

                    // Decoding is only a check; the decrypt step still receives the original text,
                    // not these bytes.
                    byte[] res = Base64.decode(responseInfo.result);
                    // A null or empty decode result posts the decode-error text, while a throwing
                    // decode falls to the general catch.
                    if (res != null && res.length > 0) {
                        String data = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
                        JSONObject jb = new JSONObject(data);
                        String status = jb.optString("status");
                        // The status is recorded before branching, but only the success path posts
                        // the UserLogin, so callers see it only with status "1".
                        user.setLoginStatus(status);

                        if ("1".equals(status)) {

                            user.setLoginMsg(jb.optString("return_msg"));
                            user.setAccountUserId(jb.optString("user_id"));
                            user.setToken(jb.optString("token"));
                            user.setSubToken(jb.optString("sub_token"));
                            user.setAccountSubUserId(jb.optString("sub_user_id"));

                            // Written into the shared singleton so other requests can read the
                            // logged-in user id and registration flag.
                            MCHConstant.getInstance().setUserID(jb.optString("user_id"));
                            MCHConstant.getInstance().setIs_register(jb.optString("is_register"));


                            noticeResult(83, user);
                        } else {
                            String msg = jb.optString("return_msg");

                            // A rejection sends the server's return_msg, which is "" when absent,
                            // rather than the UserLogin.
                            noticeResult(2, msg);
                        }


                    } else {

                        noticeResult(2, "服务器数据解码异常");

                    }

                } catch (JSONException e) {
                    noticeResult(2, "解析数据异常");

                } catch (Exception e) {
                    // Decryption and other runtime failures share the parse-error text with
                    // JSONException.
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
