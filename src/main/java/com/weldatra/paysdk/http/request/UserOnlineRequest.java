/*
 * Reports the user's online status to the server by POST and only logs the answer. The decrypted
 * reply's status is logged as success or failure under the tag "ym". The constructor ignores its
 * Handler and no Message is ever sent, so callers get no result. Bad input is only logged, and no
 * request is made.
 */
package com.weldatra.paysdk.http.request;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import org.json.JSONObject;

/** 
 * 用户在线状态上报请求类 
 */
public class UserOnlineRequest {

	private static final String TAG = "UserOnlineRequest";

	private HttpUtils http = new HttpUtils();

	// ***** MEMBER OPERATION *****
	public UserOnlineRequest(Handler handler) {


	}

	// ***** PUBLIC OPERATION *****
	public void post(final String url, final RequestParams params) {

		if (TextUtils.isEmpty(url) || params == null) {

			MCLog.e(TAG, "fun#post url is null add params is null");

		}
		else {

			MCLog.e(TAG, "fun#post url = " + url);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@SuppressLint("NewApi")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					MCLog.e(TAG, "onSuccess:" + responseInfo.result);

					String result;
					// Any decrypt or parse error is swallowed by the empty catch below, so that
					// case leaves no log line.
					try {

						result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance()
								.getPrivateKey());
						MCLog.e(TAG, "result:" + result);

						JSONObject jobj = new JSONObject(result);
							// optString returns an empty string when the key is missing, so this
							// comparison cannot throw when status is absent.
							if (jobj.optString("status").equals("1")) {
								Log.i("ym", "time suc");
							} else {
								Log.i("ym", "time fail");
							}

					} catch (Exception e) {
					}
				}

				
				@Override
				public void onFailure(HttpException error, String msg) {
					
					MCLog.e(TAG, "onFailure" + msg);
					
					Log.i("ym","time fail");
				}
				
			});
		}
	}



}
