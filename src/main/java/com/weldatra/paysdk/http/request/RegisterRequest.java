/*
 * Posts one registration request and reports the outcome to the caller's Handler as a Message. The
 * constructor keeps the typed name and password so the success object can carry them back, since
 * the reply itself only adds its own fields. The callback decrypts the body with MCHConstant's
 * private key, parses it as JSON and branches on status. Every path, exceptions included, ends in
 * noticeResult, which drops the message when no handler was given. Unlike the payment requests,
 * nothing is written to MCHConstant.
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
import com.weldatra.paysdk.entity.UserRegister;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RSAUtil;

import org.json.JSONObject;

/**
 * Account registration. Status "1" posts 3 with a UserRegister holding the caller's account and
 * password and the reply's sys_id as qwid; anything else, missing arguments and network errors
 * included, posts 4 with a text.
 */
public class RegisterRequest {
	private static final String TAG = "RegisterRequest";

	HttpUtils http = new HttpUtils();
	Handler mHandler;
	String mUserName, mPassword;

	public RegisterRequest(Handler handler, String name, String password) {
		if (handler != null) {
			mHandler = handler;
		}
		// Null becomes "" so the UserRegister never hands a null name or password to the handler.
		mUserName = name == null ? "" : name;
		mPassword = password == null ? "" : password;
	}

	public void post(String url, RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Sent during this call, before any network work is started.
			noticeResult(4, "url未设或参数为空");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String data = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
					MCLog.e(TAG, "result:" + data);
					JSONObject jb = new JSONObject(data);
					String status = jb.optString("status");
					String msg = jb.optString("return_msg");
					// Only the exact string "1" counts; a missing status reads as "" and fails.
					if ("1".equals(status)) {
						UserRegister user = new UserRegister();
						user.setUserName(mUserName);
						user.setPassword(mPassword);
						user.setStatus(status);
						user.setQwid(jb.optString("sys_id"));
						user.setRegisterResult(msg);
						noticeResult(3, user);
					} else {
						// No default text on this path: a reply without return_msg posts 4 with ""
						// as obj.
						noticeResult(4, msg);
					}
				} catch (Exception e) {
					MCLog.e(TAG, "fun#onSuccess parse error:" + e);
					// Covers decryption failures and malformed JSON alike, since both sit in the
					// same try.
					noticeResult(4, "数据解析异常");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "onFailure" + msg);
				noticeResult(4, "网络异常");
			}
		});
	}

	/**
	 * obj is a UserRegister for what 3 and a String for what 4.
	 */
	private void noticeResult(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
