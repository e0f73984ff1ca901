/*
 * Posts the caller's parameters and hands the reply's return_msg to a Handler. The callback
 * decrypts the reply through RSAUtil with MCHConstant's private key and reads status and
 * return_msg. It sends what 117 when status is "1" and what 118 otherwise. Network failures and
 * bad arguments also end in 118.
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

public class GameGonggaoRequest {

	private static final String TAG = "UnBindPhoneRequest";
	private HttpUtils http;
	private Handler mHandler;
	
	/**
	 * 构造方法
	 * @param handler 回调
	 */
	public GameGonggaoRequest(Handler handler) {
		http = new HttpUtils();
		if(handler != null){
			mHandler = handler;
		}
	}
	
	/**
	 * 当有数据需要post上传时调用该方法
	 * 
	 * @param url
	 * @param params
	 *        上传的数据
	 */
	public void post(String url, RequestParams params) {
		if (!TextUtils.isEmpty(url) && params != null) {
			MCLog.e(TAG,  "fun#post url = " + url);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MCLog.e(TAG,  "onSuccess:" + responseInfo.result);
					String status = "0";
					// This default is what reaches the handler when decryption or JSON parsing
					// throws, except for an encoding failure, which substitutes its own text.
					String return_msg = "数据解析异常";
					try {
						String result = RSAUtil.decrypt(responseInfo.result, MCHConstant.getInstance().getPrivateKey());
						MCLog.e(TAG, "result:" + result);
						JSONObject jsonObject = new JSONObject(result);
						status = jsonObject.optString("status");
						return_msg = jsonObject.optString("return_msg");
					} catch (JSONException e) {
						status = "0";
					} catch (UnsupportedEncodingException e) {
						status = "0";
						return_msg = "数据异常";
					} catch (Exception e) {
						status = "0";
					}
					if ("1".equals(status)) {
						// On success the payload is return_msg itself, which is empty if the reply
						// lacks it.
						noticeResult(117, return_msg);
					} else {
						noticeResult(118, return_msg);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					noticeResult(118, "网络异常");
				}
			});
		} else {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Bad arguments report 118 at once, on the caller's thread, so the handler sees the
			// same code as for a failed request.
			noticeResult(118, "url未设或参数为空");
		}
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
