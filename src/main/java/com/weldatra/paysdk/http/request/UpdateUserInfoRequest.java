/*
 * Posts a user-info update and decrypts the reply with the RSA private key from MCHConstant. When
 * status is "1" it sends what 39 with the server's return_msg. Otherwise it sends what 40 with
 * either that message or a fixed error text. Bad input and network failures also report 40, so a
 * caller only needs to handle these two codes.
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

/** 
 * 请求更新用户信息
 */
public class UpdateUserInfoRequest {

	private static final String TAG = "UpdateUserInfoRequest";

	HttpUtils http = new HttpUtils();
	Handler mHandler = null;

	// ***** MEMBER OPERATION *****
	public UpdateUserInfoRequest(Handler handler) {

		if (handler != null) {

			mHandler = handler;
		}
	}

	// ***** PUBLIC OPERATION *****
	public void post(String url, RequestParams params) {

		if (TextUtils.isEmpty(url) || params == null) {

			MCLog.e(TAG, "fun#post url is null add params is null");

			noticeResult(40, "参数异常");
		}
		else {

			MCLog.e(TAG, "fun#post url = " + url);

			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					// Starts at "-1" so that a failure before status is read, such as a decrypt
					// error or unparseable JSON, takes the 40 branch.
					String status = "-1";
					String tip = "";
					try {

						String result = RSAUtil.decrypt(responseInfo.result, MCHConstant
								.getInstance().getPrivateKey());
						MCLog.e(TAG, "result:" + result);
						JSONObject jobj = new JSONObject(result);

						status = jobj.optString("status");
						tip = jobj.optString("return_msg");
						MCLog.e(TAG, "tip:" + tip);
					} catch (JSONException e) {

						// These fixed texts replace the server message, while status keeps
						// whatever value was read, so the outcome code still follows status.
						tip = "昵称数据异常";

					} catch (UnsupportedEncodingException e) {

						MCLog.e(TAG, "fun#get json e = " + e);
						tip = "数据异常";

					} catch (Exception e) {

						tip = "昵称数据异常";
					}
					if ("1".equals(status)) {// 修改成功
						noticeResult(39, tip);
					}
					else {

						noticeResult(40, tip);
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {

					MCLog.e(TAG, "onFailure" + msg);
					MCLog.e(TAG, "fun#onFailure error = " + error.getExceptionCode());

					noticeResult(40, "网络异常");
				}

			});
		}
	}

	// ***** PRIVATE OPERATION *****

	private void noticeResult(int what, String msg) {

		Message message = new Message();

		message.what = what;

		message.obj = msg;

		if (mHandler != null) {

			mHandler.sendMessage(message);
		}
	}
}
