/*
 * Posts the find-password body and turns the reply into one Handler message. The reply text is
 * decrypted with RSAUtil using MCHConstant's private key and parsed as JSON, and its status
 * decides between 32 and 33.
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

import org.json.JSONObject;

/**
 * New-password request. Status "1" posts 32 with return_msg; anything else, missing arguments and
 * network errors included, posts 33 with a text.
 */
public class ForgmentPasswordRequest {
	private static final String TAG = "ForgmentPasswordRequest";

	HttpUtils http = new HttpUtils();
	Handler mHandler;

	public ForgmentPasswordRequest(Handler handler) {
		// A null handler leaves mHandler null, and noticeResult then drops every message without a
		// trace.
		if (handler != null) {
			mHandler = handler;
		}
	}

	public void post(String url, RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeResult(33, "参数为空");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Decryption and parsing share one try, so a failed decrypt, text that is not
					// JSON or a null result all end as 33 "数据解析异常".
					String data = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
					MCLog.e(TAG, "result:" + data);
					JSONObject jb = new JSONObject(data);
					// optString returns "" for a missing key, so a reply without return_msg gives
					// 32 with "" or 33 with the fallback text "修改密码失败".
					String msg = jb.optString("return_msg");
					if ("1".equals(jb.optString("status"))) {
						noticeResult(32, msg);
					} else {
						noticeResult(33, TextUtils.isEmpty(msg) ? "修改密码失败" : msg);
					}
				} catch (Exception e) {
					MCLog.e(TAG, "fun#onSuccess parse error:" + e);
					noticeResult(33, "数据解析异常");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				noticeResult(33, "网络异常");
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
