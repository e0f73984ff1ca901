/*
 * Posts a login request and turns the server's reply into a UserLogin that is sent to a Handler.
 * On success the reply is decrypted with the MCHConstant private key and parsed as JSON. Status
 * "1" fills a UserLogin, stores the user id in MCHConstant and the sys_id in PersonalCenterModel,
 * reports the account id to the Tracking SDK, and sends what 1 with the UserLogin. Any other
 * status sends what 169 with return_msg. Network, decryption or parse failures, and a missing URL
 * or params, send what 2 with a message string, so the type of obj depends on what.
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
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONException;
import org.json.JSONObject;

public class AliLoginAutoRequest {
    private static final String TAG  = "AliLoginAutoRequest";

    HttpUtils http = new HttpUtils();
    /**
     * Stays null when constructed with null, in which case results are silently dropped.
     */
    Handler mHandler;

    public AliLoginAutoRequest(Handler handler){
        if(handler != null){
            mHandler = handler;
        }
    }


    /**
     * 以POST方式提交请求
     * @param url
     * @param params
     */
    public void post(String url,RequestParams params){
        if(!TextUtils.isEmpty(url) && params != null){
            MCLog.e(TAG,"fun#post url = " + url);
            http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MCLog.e(TAG,"onSuccess:" + responseInfo.result);
                    // The UserLogin is created before decryption but reaches the handler only on
                    // the status "1" path.
                    UserLogin userInfo = new UserLogin();
                    String result = responseInfo.result;
                    try {

                        result = RSAUtil.decrypt(responseInfo.result,MCHConstant.getInstance().getPrivateKey());
                        MCLog.e(TAG,"onSuccess: decrypted");
                        JSONObject json = new JSONObject(result);
                        // optString yields "" for any missing field, so each setter gets an empty
                        // string rather than null when the server leaves a field out.
                        userInfo.setLoginStatus(json.optString("status"));
                        String status = json.optString("status");
                        if("1".equals(status)){
                            userInfo.setLoginMsg(json.optString("return_msg"));

                            userInfo.setAccountUserId(json.optString("user_id"));
                            userInfo.setAccountSubUserId(json.optString("sub_user_id"));

                            userInfo.setToken(json.optString("token"));
                            userInfo.setSubToken(json.optString("sub_token"));

                            userInfo.setSys_id(json.optString("sys_id"));

                            // 向统计SDK上报账号ID
                            Tracking.setRegisterWithAccountID(json.optString("sys_id"));
                            userInfo.setAccount(json.optString("account"));
                            // The account value fills both the account and userName fields.
                            userInfo.setUserName(json.optString("account"));
                            userInfo.setTime(json.optString("last_login_time"));

                            userInfo.setNotice(json.optString("notice"));
                            userInfo.setAddress(json.optString("last_login_ip"));
                            // These writes update shared singletons before the handler hears about
                            // the login, so requests built after what 1 arrives already carry this
                            // user's ids.
                            MCHConstant.getInstance().setUserID(json.optString("user_id"));
                            PersonalCenterModel.getInstance().channelAndGame.setSysid(json.optString("sys_id"));
                            noticeResult(1, userInfo);
                        }else {
                            String return_msg = json.optString("return_msg");
                             // The server's return_msg becomes obj here, and it is "" if the field
                             // is missing.
                             noticeResult(169, return_msg);
                        }
                    } catch (JSONException e) {
                        // Both catch blocks send the same code and text, so what 2 covers any
                        // failure in decryption, parsing or the setters.
                        noticeResult(2, "解析数据异常");
                    } catch (Exception e) {
                        noticeResult(2, "解析数据异常");
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MCLog.e(TAG,"onFailure"+msg);
                    // A network failure shares code 2 with parse errors; only the message text
                    // tells them apart.
                    noticeResult(2, "网络异常");
                }
            });
        }else{
            MCLog.e(TAG,"fun#post url is null add params is null");
            noticeResult(2, "参数为空");
        }
    }



    /**
     * 数据返回
     * @param what				数据标签
     * @param obj				返回数据对象
     */
    private void noticeResult(int what , Object obj){
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        if(mHandler != null){
            mHandler.sendMessage(msg);
        }
    }


}
