/*
 * Posts the caller's parameters and only logs the reply or the failure; no result reaches the
 * caller, and bad arguments are just logged without sending anything.
 */
package com.weldatra.paysdk.http.request;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.utils.MCLog;

/**
 * descript: 用于用户中心中游戏角色提交
 */
public class GameRoleRequest {
	private static final String TAG = "GameRoleRequest";
	
	HttpUtils http;
	
	public GameRoleRequest(){
		http = new HttpUtils();
	}
	
	/**
	 * The reply body is neither decrypted nor parsed, only written to the log.
	 */
	public void post(String url, RequestParams params) {
		if (!TextUtils.isEmpty(url) && params != null) {
			MCLog.e(TAG,  "fun#post url = " + url);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MCLog.e(TAG,  "onSuccess" + responseInfo.result);
				}

				@Override
				public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
					MCLog.e(TAG,  "onFailure" + msg);
				}
			});
		} else {
			MCLog.e(TAG, "fun#post url is null add params is null");
		}
	}
}
