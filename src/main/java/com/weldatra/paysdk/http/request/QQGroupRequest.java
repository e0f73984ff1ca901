/*
 * Sends one POST, decrypts the reply with the RSA private key held by MCHConstant, and reports the
 * outcome to the caller's Handler as a Message whose what code means success (89), failure (96) or
 * bad input (4). The HttpUtils client is set to the static VerifyCodeCookisStore.cookieStore, the
 * same store VerificationPhoneRequest uses, so cookies set by one request are sent with the other.
 * Each call to post is independent, and results arrive later through the xUtils callback.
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
import com.weldatra.paysdk.utils.VerifyCodeCookisStore;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class QQGroupRequest {
	private static final String TAG = "QQGroupRequest";

	private HttpUtils http = new HttpUtils();

	/**
	 * Stays null when the constructor gets null; noticeResult then drops every result silently.
	 */
	private Handler mHandler = null;

	// ***** MEMBER OPERATION *****
	public QQGroupRequest(Handler handler) {

		if (handler != null) {
			mHandler = handler;
		}
	}

	// ***** PUBLIC OPERATION *****
	public void post(String url, RequestParams params) {

		if (TextUtils.isEmpty(url) || params == null) {

			MCLog.e(TAG, "fun#post url is null add params is null");

			noticeResult(4, "url未设或参数为空");
		}
		else {

			MCLog.e(TAG, "fun#post url = " + url);

			// Must run before send so that this request carries the shared cookies.
			http.configCookieStore(VerifyCodeCookisStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					MCLog.e(TAG, "onSuccess:" + responseInfo.result);

					// These defaults send any decrypt or parse failure to the failure branch,
					// because status stays "0".
					String msg = "";
					String status = "0";
					String return_code = "";
					String result;
					try {
						result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance()
								.getPrivateKey());
						MCLog.e(TAG, "result:" + result);
						JSONObject jobj = new JSONObject(result);
						status = jobj.optString("status");
						msg = jobj.optString("return_msg");
						return_code = jobj.optString("return_code");

					} catch (JSONException e) {

						msg = "数据解析异常";

					} catch (UnsupportedEncodingException e) {

						msg = "数据异常";

					} catch (Exception e) {
						msg = "数据解析异常";
					}
					// Both checks are needed: status "1" with any other return_code, e.g. "FAIL",
					// still reports 96, and in that case the server's return_msg is replaced by a
					// fixed text.
					if ("1".equals(status) && "SUCCESS".equals(return_code)) {// 请求成功

						noticeResult(89, msg);
					}
					else { // 获取异常

						noticeResult(96, "获取数据异常");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

					MCLog.e(TAG, "onFailure" + msg);

					noticeResult(96, "网络异常");
				}

			});
		}
	}

	// ***** PRIVATE OPERATION *****

	private void noticeResult(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

}
