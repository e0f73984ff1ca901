/*
 * Submits a phone-number change by POST and reports the result to a Handler. The new number is
 * kept from the constructor, and post sends the request. The callback decrypts the reply with
 * RSAUtil and MCHConstant's private key, reads status and return_msg, then calls noticeResult.
 * Status "1" sends what 114 with the stored number; anything else sends what 115 with a message.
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

public class ChangePhoneRequest {

	private static final String TAG = "ChangePhoneRequest";
	private HttpUtils http;
	private Handler mHandler;
	private String newphone;
	
	/**
	 * 构造方法
	 * @param handler 回调
	 * @param newphone 修改后的手机号
	 */
	public ChangePhoneRequest(Handler handler, String newphone) {
		http = new HttpUtils();
		if(handler != null){
			mHandler = handler;
		}
		this.newphone = newphone;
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
					// This default survives when parsing fails, because return_msg is assigned
					// only after decrypt and JSON parsing succeed; an encoding failure replaces it
					// with its own text.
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
						// The number sent back is the one given to the constructor, not a value
						// read from the reply.
						noticeResult(114, newphone);
					} else {
						noticeResult(115, return_msg);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					noticeResult(115, "网络异常");
				}
			});
		} else {
			MCLog.e(TAG, "fun#post url is null add params is null");
			// Invalid arguments use what 4 rather than 115, so the handler must watch both codes.
			noticeResult(4, "url未设或参数为空");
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
