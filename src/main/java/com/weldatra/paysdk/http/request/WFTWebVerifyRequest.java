/*
 * Posts a payment check to the server, decrypts the reply with MCHConstant's private key, and
 * reports to a Handler. Code 65 signals success only when status is "1" and return_code is
 * "success". Every later failure, whether rejected, unparsable or a network error, posts code 66
 * with a text, while bad input posts code 8. It reads and then clears MCHConstant's IsZfbPay flag,
 * so the first unpaid result after that flag was set carries an empty text and later ones carry
 * the normal unpaid text.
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
import com.weldatra.paysdk.utils.Base64DecoderException;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WFTWebVerifyRequest {
    private static final String TAG = "WFTWebVerifyRequest";
    HttpUtils http = new HttpUtils();
    Handler mHandler;

    public WFTWebVerifyRequest(Handler handler) {
        if (handler != null) {
            mHandler = handler;
        }
    }

    public void post(String url, RequestParams params) {

        if (TextUtils.isEmpty(url) || params == null) {

            MCLog.e(TAG, "fun#post url is null add params is null");
            // Code 8 is used only for bad input, which keeps it separate from code 66 used for all
            // failures after sending.
            noticeResult(8, "参数异常");

            return;
        }

        MCLog.e(TAG, "fun#post url = " + url);

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                MCLog.i("MyJson", responseInfo.result);
                try {
                    String data = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());

                    JSONObject jsonObject = new JSONObject(data);
                    // getString throws JSONException when status or return_code is absent, so a
                    // reply missing either key ends in the server-data-error branch, not the
                    // unpaid branch.
                    String status = jsonObject.getString("status");
                    String returnCode = jsonObject.getString("return_code");

                    // Both conditions must hold; for example, status "1" with return_code "fail"
                    // still posts 66.
                    if (status.equals("1") && returnCode.equals("success")) {

                        noticeResult(65, "支付成功");
                    } else {
                        // The empty-text message is posted first and the flag is reset afterwards,
                        // so only the first unpaid result after the flag was set gets the empty
                        // text.
                        if(MCHConstant.getInstance().getIsZfbPay()){
                            noticeResult(66, "");
                            MCHConstant.getInstance().setIsZfbPay(false);
                        }else{
                            noticeResult(66, "您未完成支付");
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    noticeResult(66, "服务器异常");
                    e.printStackTrace();
                } catch (JSONException e) {
                    noticeResult(66, "服务器数据异常");
                    e.printStackTrace();
                } catch (Base64DecoderException e) {
                    noticeResult(66, "服务器数据异常");
                    e.printStackTrace();
                } catch (Exception e) {
                    noticeResult(66, "服务器数据异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // No logging here, so a network failure reaches the Handler only as code 66 with
                // the network text.
                noticeResult(66, "网络异常");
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
