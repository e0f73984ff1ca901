/*
 * Sends a payment verification request and turns the reply into one `Handler` message. `what` 121
 * with a success text is sent only when the decrypted JSON has `status` "1" and `return_code`
 * "success". `what` 66 with an error text is sent in every other case, including bad arguments,
 * network failure and unreadable replies. The body is decrypted with `RSAUtil` and `MCHConstant`'s
 * private key before parsing.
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

public class ZFBWapVerifyRequest {
	private static final String TAG = "ZFBWapVerifyRequest";
	Handler mHandler;
	HttpUtils http = new HttpUtils();

	/**
	 * A null handler leaves `mHandler` null, and then `noticeResult` drops every result.
	 */
	public ZFBWapVerifyRequest(Handler handler) {
		if (handler != null) {
			mHandler = handler;
		}
	}

	public void post(String url, RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeResult(66, "参数异常");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// Logs the raw body as received, before decryption.
				MCLog.i("MyJson",responseInfo.result);
				try {
					String result = responseInfo.result;

					result = RSAUtil.decrypt(result, MCHConstant.getInstance()
							.getPrivateKey());
					JSONObject obj = new JSONObject(result);
					// `getString` throws `JSONException` when a key is absent, so a reply missing
					// `status` or `return_code` reports 66 through the data-error branch.
					String status=obj.getString("status");
					String returnCode=obj.getString("return_code");

					// Both comparisons are case-sensitive: for example, `status` "1" with
					// `return_code` "SUCCESS" sends 66.
					if(status.equals("1") && returnCode.equals("success"))
					{
						noticeResult(121, "支付成功");
					}
					else
					{
						noticeResult(66, "支付失败");
					}

				} catch (UnsupportedEncodingException e) {
					noticeResult(66, "服务器异常");
					e.printStackTrace();
				} catch (JSONException e) {
					noticeResult(66, "服务器数据异常");
					e.printStackTrace();
				}catch (Base64DecoderException e) {
					noticeResult(66, "服务器数据异常");
					e.printStackTrace();
				} catch (Exception e) {
					noticeResult(66, "服务器数据异常");
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// All transport failures give the same text; the error details are discarded.
				noticeResult(66, "网络异常");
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
