/*
 * Fetches payment order data by POST and turns the decrypted reply into what the caller's Handler
 * needs to start a WAP payment. On status "1" it copies each field of the pay_params object into a
 * JdPayOrderInfo, sends it in a Bundle under code 86, then sends pay_url under code 84. It also
 * stores pay_order_number as out_trade_no in the shared MCHConstant instance. A non-"1" status, a
 * missing pay_params object or a decryption error yields code 85 with a message. Missing input
 * also yields 85, and transport failures yield 72.
 */
package com.weldatra.paysdk.http.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.bean.JdPayOrderInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 京东wap请求订单信息
 *
 */
public class JDWapOrderInfoRequest {
    private static final String TAG = "JDWapOrderInfoRequest";
    HttpUtils http = new HttpUtils();
    /**
     * Null if the constructor got null; both notice methods then send nothing.
     */
    Handler mHandler;

    /**
     * 初始化相关
     *
     * @param handler
     */
    public JDWapOrderInfoRequest(Handler handler) {
        if (handler != null) {
            mHandler = handler;
        }
    }

    /**
     *  POST请求
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    public void post(String url, RequestParams params) {
        // Empty url or null params reports 85 and skips the request.
        if (TextUtils.isEmpty(url) || params == null) {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(85, "参数异常");
            return;
        }
        MCLog.e(TAG, "fun#post url = " + url);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 处理数据过程
                try {
                    // The reply body is decrypted with the private key before JSON parsing; any
                    // failure there jumps to the catch blocks below.
                    String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
                    MCLog.e(TAG, "result:" + result);
                    JSONObject json = new JSONObject(result);
                    if ("1".equals(json.optString("status"))) { // 状态码是 1 时才能充值
                        Bundle bundle = new Bundle();
                        JdPayOrderInfo info = new JdPayOrderInfo();
                        // Unlike optString, getJSONObject throws when pay_params is absent or not
                        // an object, which reports code 85 with the server-error text.
                        JSONObject infoJson = json.getJSONObject("pay_params");
                        // Each field is copied with optString, so a missing key becomes an empty
                        // string rather than an error.
                        info.setVersion(infoJson.optString("version"));
                        info.setMerchant(infoJson.optString("merchant"));
                        info.setDevice(infoJson.optString("device"));
                        info.setTradeNum(infoJson.optString("tradeNum"));
                        info.setTradeName(infoJson.optString("tradeName"));
                        info.setTradeDesc(infoJson.optString("tradeDesc"));
                        info.setTradeTime(infoJson.optString("tradeTime"));
                        info.setAmount(infoJson.optString("amount"));
                        info.setCurrency(infoJson.optString("currency"));
                        info.setNote(infoJson.optString("note"));
                        info.setCallbackUrl(infoJson.optString("callbackUrl"));
                        info.setNotifyUrl(infoJson.optString("notifyUrl"));
                        info.setIp(infoJson.optString("ip"));
                        info.setSpecCardNo(infoJson.optString("specCardNo"));
                        info.setSpecId(infoJson.optString("specId"));
                        info.setSpecName(infoJson.optString("specName"));
                        info.setUserType(infoJson.optString("userType"));
                        info.setUserId(infoJson.optString("userId"));
                        info.setExpireTime(infoJson.optString("expireTime"));
                        info.setOrderType(infoJson.optString("orderType"));
                        info.setIndustryCategoryCode(infoJson.optString("industryCategoryCode"));
                        info.setSign(infoJson.optString("sign"));
                        // The order goes into the Bundle as a Serializable under key "info", so
                        // the handler reads it from getData(), not from obj.
                        bundle.putSerializable("info", info);
                        // Sent before code 84, so the same handler receives the order details
                        // ahead of the pay URL.
                        noticeBundle(86, bundle);
                        noticeResult(84, json.optString("pay_url"));
                        // Recorded only on status "1", after both messages are queued.
                        MCHConstant.getInstance().setOut_trade_no(json.optString("pay_order_number"));

                    } else {
                        // 支付失败
                        String msg = json.optString("return_msg");
                        MCLog.e(TAG, "msg:" + msg);
                        // The server's return_msg is passed on as the failure message.
                        noticeResult(85, msg);
                    }

                } catch (JSONException e) {
                    noticeResult(85, "服务器异常");
                    MCLog.e(TAG, "fun#post JSONException:" + e);
                } catch (UnsupportedEncodingException e) {
                    // Encoding failures get their own message; JSON and other failures share the
                    // server-error text.
                    noticeResult(85, "支付宝验证异常");
                } catch (Exception e) {
                    noticeResult(85, "服务器异常");
                    MCLog.e(TAG, "fun#post JSONException:" + e);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Logs the exception code from HttpException as well as the message before
                // reporting 72.
                MCLog.e(TAG, "[onFailure] ExceptionCode:" + error.getExceptionCode());
                MCLog.e(TAG, "onFailure" + msg);
                noticeResult(72, "网络异常");
            }

        });
    }

    /**
     * Carries the payload in obj, whereas noticeBundle below carries it in the Message's data
     * Bundle.
     */
    private void noticeResult(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    /**
     * Leaves obj null and attaches the Bundle, with the same null-handler check as noticeResult.
     */
    private void noticeBundle(int what, Bundle bundle) {
        Message message = new Message();
        message.what = what;
        message.setData(bundle);
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }
}
