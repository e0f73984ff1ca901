/*
 * Sends a WAP order request with xUtils `HttpUtils` and reports the outcome to the caller's
 * `Handler` as one `Message`. Message `what` 71 carries the `pay_url` string, and `what` 72
 * carries an error text. The response body goes through `RSAUtil.decrypt` with the private key
 * from `MCHConstant`, is parsed as JSON, and counts as a success only when `status` is "1". On
 * success the `pay_order_number` is also stored in `MCHConstant` as the out trade number. The
 * caller gets at most one message per `post` call, and it arrives asynchronously unless the
 * arguments are rejected up front.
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

public class ZFBWapOrderInfoRequest {
    private static final String TAG = "ZFBWapOrderInfoRequest";
    Handler mHandler;
    HttpUtils http = new HttpUtils();
    /**
     * With a null handler, `mHandler` stays null and `noticeResult` drops every message, so the
     * request still runs but no one receives the outcome.
     */
    public ZFBWapOrderInfoRequest(Handler handler) {
     if (handler != null) {
		mHandler = handler;
	}
    }
    public void post(String url, RequestParams params) {
	// An empty url or null params is answered with 72 at once, on the caller's thread, and no
	// network call is made.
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
				// Only the exact string "1" counts as success; any other or absent status sends 72
				// with the server's `return_msg` text.
				if ("1".equals(status)) {
					String url = obj.optString("pay_url");
					noticeResult(71, url);
					// The order number is stored after the 71 message is queued; `optString`
					// stores an empty string when the key is absent.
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
				// Because this branch is listed ahead of the general `Exception` branch, only an
				// `UnsupportedEncodingException` gets this separate text; any other failure,
				// including one thrown inside `decrypt`, falls to the last branch and gets the
				// server-error text.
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
			// The `HttpException` is only logged, so the caller sees the same network-error text
			// whatever the cause.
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
