/*
 * Posts an app-exit request and passes a picture value from the reply to a Handler. The reply is
 * decrypted with the MCHConstant private key and parsed as JSON. Status "1" sends what 161 with
 * the pic field. Any other status, or a decryption or parse error, sends what 162. A network
 * failure or a missing URL or params sends what 120.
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
 * 应用退出请求
 *
 */
public class AppExitRequest {

	private static final String TAG = "MyBoxRequest";
	private HttpUtils http = new HttpUtils();
	private Handler mHandler;

	public AppExitRequest(Handler handler) {
		if (handler != null) {
			mHandler = handler;
		}
	}

	public void post(String url, RequestParams params) {
		if (!TextUtils.isEmpty(url) && params != null) {
			MCLog.e(TAG, "fun#post url = " + url);
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MCLog.e(TAG, "onSuccess:" + responseInfo.result);
							// These defaults are what a failed parse leaves behind, which routes
							// it to what 162.
							String status = "0";
							String pic = "";
							JSONObject json;
							try {
								String result = RSAUtil
										.decrypt(responseInfo.result,
												MCHConstant.getInstance()
														.getPrivateKey());
								MCLog.e(TAG, "result:" + result);
								json = new JSONObject(result);
								status = json.optString("status");
								// optString gives "" for a missing pic, so a status "1" reply
								// without pic still sends what 161 with an empty string.
								pic = json.optString("pic");
							} catch (JSONException | UnsupportedEncodingException e) {
								status = "0";
							}catch (Exception e) {
                                status = "0";
                            }
							// The decision runs after the try, so exactly one message is sent per
							// response.
							if ("1".equals(status)) {
								noticeResult(161, pic);
							} else {
								noticeResult(162, "网络异常");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MCLog.e(TAG, "onFailure" + msg);
							// Network failures use code 120, not the 162 used for a bad reply.
							noticeResult(120, "网络异常");
						}
					});
		} else {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeResult(120, "url未设或参数为空");
		}
	}

	/**
	 * 数据返回
	 *
	 * @param what
	 *            数据标签
	 * @param obj
	 *            返回数据对象
	 */
	private void noticeResult(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		// With a null handler the built Message is simply discarded.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
