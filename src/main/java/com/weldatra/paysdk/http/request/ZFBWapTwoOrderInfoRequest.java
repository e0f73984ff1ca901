/*
 * Sends a WAP order request and delivers the result to a caller-supplied `Handler`, using the same
 * message protocol as `ZFBWapOrderInfoRequest`. Message `what` 71 carries the `pay_url` on
 * success, and `what` 72 carries a text for any failure. The reply is decrypted with `RSAUtil` and
 * the private key held by `MCHConstant`, then read as JSON; a `status` of "1" is success. A
 * successful reply also saves its `pay_order_number` into `MCHConstant`. Each `post` call yields
 * at most one message, sent from the HTTP callback except when the arguments are rejected.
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

public class ZFBWapTwoOrderInfoRequest {
    private static final String TAG = "ZFBWapOrderInfoRequest";
    Handler mHandler;
    HttpUtils http = new HttpUtils();
    /**
     * If handler is null, `mHandler` remains null, so `noticeResult` silently discards results
     * while requests still go out.
     */
    public ZFBWapTwoOrderInfoRequest(Handler handler) {
     if (handler != null) {
		mHandler = handler;
	}
    }
    public void post(String url, RequestParams params) {
	// Rejected input is reported with 72 synchronously on the calling thread, before `http.send`
	// is reached.
	if (TextUtils.isEmpty(url) || params == null) {
		MCLog.e(TAG, "fun#post url is null add params is null");
		noticeResult(72, "参数异常");
		return;
	}
	MCLog.e(TAG, "fun#post url = " + url);
	http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				String result = responseInfo.result;
				/** ------------------- 解密数据（START）----------------- **/
				result = RSAUtil.decrypt(result,
						MCHConstant.getInstance().getPrivateKey());
				/** ------------------- 解密数据（END）----------------- **/

				MCLog.e(TAG, "result:" + result);
				JSONObject obj = new JSONObject(result);
				String status = obj.optString("status");
				// Success needs `status` to equal exactly "1"; an absent key yields an empty
				// string from `optString` and takes the failure path with `return_msg`.
				if ("1".equals(status)) {
					String url = obj.optString("pay_url");
					noticeResult(71, url);
					// Stored only on success and after the 71 message is queued; a reply without
					// `pay_order_number` stores an empty string.
					MCHConstant.getInstance().setOut_trade_no(
							obj.optString("pay_order_number"));
					
				} else {
					String msg = obj.optString("return_msg");
					MCLog.e(TAG, "msg:" + msg);
					noticeResult(72, msg);
					
				}

			} catch (JSONException e) {
				noticeResult(72, "服务器异常");
				MCLog.e(TAG, "fun#post JSONException:" + e);
				
			} catch (UnsupportedEncodingException e) {
				// This branch precedes the catch-all, so only `UnsupportedEncodingException` gets
				// this text; other errors from decryption or parsing reach the final branch.
				noticeResult(72, "支付宝验证异常");

			} catch (Exception e) {
				noticeResult(72, "服务器异常");
				MCLog.e(TAG, "fun#post JSONException:" + e);

			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			MCLog.e(TAG, "[onFailure] ExceptionCode:" + error.getExceptionCode());
			MCLog.e(TAG, "onFailure" + msg);
			// The network-error text is sent for every transport failure; the exception code only
			// goes to the log.
			noticeResult(72, "网络异常");
		}

	});
	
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
